package de.valritro.rhapsody.tools.TC_RQM_AdapterSettingsDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RQMAdapterCall {

    private StreamGobbler outputGobbler = null; //read RQM Adapter output
    private StreamGobbler errorGobbler = null; //read RQM Adapter error
    private RQMAdapterSettings as = null;
    private Process prc = null;
    
    private final String jarsFile = "lib/jars.txt"; 
    
    private String configFile = ""; //the RQM adapter config file
    private String rhapsodyPath = ""; //the Rhapsody installation path
    private String rhapsodyProfilePath = ""; //the Rhapsody profile path
    
    /**
     * Passed unchanged as a system property value; no parsing or validation happens here.
     */
    private String waitLocal = ""; //wait time of the Rhapsody adapter for opening a local project
    private String waitDM = ""; //wait time of the Rhapsody adapter for opening a DM project

    RQMAdapterCall(RQMAdapterSettings as) {
        this.as = as;
    }
    
    public StreamGobbler getOutputGobbler() {
        return outputGobbler;
    }

    public StreamGobbler getErrorGobbler() {
        return errorGobbler;
    }
    
    public Process getPrc() {
        return prc;
    }

    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }

    public void setRhapsodyPath(String rhapsodyPath) {
        this.rhapsodyPath = rhapsodyPath;
    }

    public void setRhapsodyProfilePath(String rhapsodyProfilePath) {
        this.rhapsodyProfilePath = rhapsodyProfilePath;
    }

    public void setWaitLocal(String waitLocal) {
        this.waitLocal = waitLocal;
    }

    public void setWaitDM(String waitDM) {
        this.waitDM = waitDM;
    }
    
    /**
     * Builds and launches the RQM adapter JVM from the settings and fields set beforehand;
     * a failure to read the jars file or to start the process is thrown as a RuntimeException.
     */
    public void start(){
        
        BufferedReader br = null; //reads the libraries from the given jars file
        
        try {
            br = new BufferedReader(new FileReader(jarsFile));
            String line = "";
            String includeFiles = "";
            while ((line = br.readLine()) != null) {
                includeFiles += line+".jar";
                // Linux uses ':' as classpath separator, every other OS gets ';'.
                if(System.getProperty("os.name").toLowerCase().contains("linux")){
                    includeFiles += ":";
                }
                else{
                    includeFiles += ";";
                }
            }
            // Closed here on success; the finally block closes it again, which also covers the
            // failure path.
            br.close();
            
            //add Rhapsody.jar to classpath
            includeFiles += rhapsodyProfilePath+"/Share/JavaAPI/rhapsody.jar";

            ProcessBuilder prBuilder = null;
            if(System.getProperty("os.name").toLowerCase().contains("linux")){
                
                // Each list element reaches the child as one argument, so paths containing spaces
                // need no quoting here.
                List<String> command = new ArrayList<String>(); //use list, so no quotes arround the elements in the command is needed; in case of windows systems the quotes are needed
                command.add(rhapsodyPath+"/jdk/jre/bin/java");
                if(as.isUseSP800()){
                    command.add("-Dcom.ibm.team.repository.transport.client.protocol=TLSv1.2");
                    command.add("-Dcom.ibm.jsse2.sp800-131=strict");
                }
                command.add("-Dlog4j.configurationFile=./log4j2.xml");
                command.add("-Djava.library.path="+rhapsodyProfilePath+"/Share/JavaAPI");
                command.add("-DWAITTIME_OPENLOCAL="+waitLocal);
                command.add("-DWAITTIME_OPENDM="+waitDM);
                command.add("-classpath");
                command.add(includeFiles);
                command.add("com.ibm.rqm.adapter.testconductor.QMTestConductorAdapter");
                command.add("-repository");
                command.add(as.getRepository());
                command.add("-user");
                command.add(as.getUser());
                command.add("-password");
                command.add(as.getPassword());
                command.add("-adapter");
                command.add(as.getAdapter());
                command.add("-projectArea");
                command.add(as.getProjectArea());
                command.add("-sleepTime");
                command.add(as.getSleepTime());
                command.add("-adapterName");
                command.add(as.getAdapterName());
                command.add("-configFile");
                command.add(configFile);
                command.add("-rhapsodypath");
                command.add(rhapsodyPath);
                
                prBuilder = new ProcessBuilder(command);
            }
            else{
                
                //in case of windows systems there must be a quotes arround each misc element in the command and the -Ds are splitted extra
                
                String arg1_SP800 = "";
                String arg2_SP800 = "";
                if(as.isUseSP800()){
                    arg1_SP800 = "-Dcom.ibm.team.repository.transport.client.protocol=TLSv1.2";
                    arg2_SP800 = "-Dcom.ibm.jsse2.sp800-131=strict";
                }
                
                // Windows: the two SP800 places hold empty strings when SP800 is off; they are
                // removed below, so the child JVM receives no empty arguments.
                prBuilder = new ProcessBuilder("\""+rhapsodyPath+"/jdk/jre/bin/java.exe\"", 
                    arg1_SP800, arg2_SP800, 
                    "-Dlog4j.configurationFile=.\\log4j2.xml", 
                    "-Djava.library.path="+rhapsodyProfilePath+"/Share/JavaAPI",
                    "-DWAITTIME_OPENLOCAL="+waitLocal,
                    "-DWAITTIME_OPENDM="+waitDM,
                    "-classpath", 
                    "\""+includeFiles+"\"", 
                    "com.ibm.rqm.adapter.testconductor.QMTestConductorAdapter", 
                    "-repository", 
                    "\""+as.getRepository()+"\"",
                    "-user", 
                    as.getUser(), 
                    "-password", 
                    as.getPassword(),
                    "-adapter",
                    "\""+as.getAdapter()+"\"",
                    "-projectArea",
                    "\""+as.getProjectArea()+"\"",
                    "-sleepTime", 
                    as.getSleepTime(),
                    "-adapterName", 
                    "\""+as.getAdapterName()+"\"",
                    "-configFile", 
                    "\""+configFile+"\"",
                    "-rhapsodypath", 
                    "\""+rhapsodyPath+"\"");
                if(!as.isUseSP800()){
                    prBuilder.command().subList(1, 3).clear();
                }
            }

            // The gobblers are created only after the process has started; if anything above
            // throws, prc, outputGobbler and errorGobbler keep their values and the caller gets
            // the exception.
            prc = prBuilder.start();

            //read output and error
            outputGobbler = new StreamGobbler(prc.getInputStream());
            outputGobbler.start();
            errorGobbler = new StreamGobbler(prc.getErrorStream());
            errorGobbler.start();
        } 
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        finally //finally block used to close resources
        {
            if (br != null)
                try{
                    br.close();
                }
                catch(IOException e){
                    
                }
        }
    }
    
    /**
     * Requires a prior successful start(); if prc is null this throws NullPointerException. Only
     * outputGobbler is cleared, errorGobbler keeps its reference.
     */
    public void terminate(){
        
        prc.destroy(); //terminate the process started
        outputGobbler = null;
    }
}
