/*
 * Holds the RQM adapter connection settings as strings with defaults, which are filled either
 * through the setters or by scanning a config file in readAdapterSettings. The launcher in
 * RQMAdapterCall reads these getters and passes each value as a command-line argument to the
 * adapter JVM. Reading a file only overwrites the fields it finds, so setters called earlier
 * survive for keys the file lacks.
 */
package de.valritro.rhapsody.tools.TC_RQM_AdapterSettingsDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class RQMAdapterSettings {

    private String repository = "";
    private String user = "";
    private String password = "";
    private String adapter = "";
    private String projectArea = "";
    /**
     * The adapterName and sleepTime defaults stay in effect when no config line sets them;
     * sleepTime is kept as text and passed on unparsed.
     */
    private String adapterName = "Rhapsody TestConductor Adapter";
    private String sleepTime = "5";
    
    /**
     * No config line sets useSP800, so only setUseSP800 can change it.
     */
    private boolean useSP800 = false;

    public String getRepository() {
        return repository;
    }

    public void setRepository(String repository) {
        this.repository = repository;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAdapter() {
        return adapter;
    }

    public void setAdapter(String adapter) {
        this.adapter = adapter;
    }

    public String getProjectArea() {
        return projectArea;
    }

    public void setProjectArea(String projectArea) {
        this.projectArea = projectArea;
    }

    public String getAdapterName() {
        return adapterName;
    }

    public void setAdapterName(String adapterName) {
        this.adapterName = adapterName;
    }

    public String getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public boolean isUseSP800() {
        return useSP800;
    }

    public void setUseSP800(boolean useSP800) {
        this.useSP800 = useSP800;
    }
       
    /**
     * Line-based scan of an XML or properties config file; each line sets at most one field, and a
     * later matching line overwrites an earlier one; comment lines of a properties file set none.
     * A missing or unreadable file leaves all fields unchanged.
     */
    public void readAdapterSettings(String configFile){
        
        BufferedReader br = null;
        
        try 
        {
            br = new BufferedReader(new FileReader(configFile));
            String line = "";
            while ((line = br.readLine()) != null) {
                // The trim test applies to XML lines as well, so an XML line whose first non-blank
                // character is # or ! is skipped too.
                if(line.trim().startsWith("#") || line.trim().startsWith("!")){
                    continue;
                }
                
                //XML entries first, then properties entries
                String key = "<entry key=\"rqm.repository\">";
                // indexOf matches the key anywhere in the line, and replace keeps everything but
                // the key and closing tag, so an indented "  <entry key=\"rqm.user\">bob</entry>"
                // yields "  bob" with its leading spaces.
                if(line.indexOf(key)>=0){
                    repository = line.replace(key, "").replace("</entry>", "");
                }
                else if(line.indexOf(key = "<entry key=\"rqm.user\">")>=0){
                    user = line.replace(key, "").replace("</entry>", "");
                }
                else if(line.indexOf(key = "<entry key=\"rqm.adapterId\">")>=0){
                    adapter = line.replace(key, "").replace("</entry>", "");
                }
                else if(line.indexOf(key = "<entry key=\"rqm.ProjectArea\">")>=0){
                    projectArea = line.replace(key, "").replace("</entry>", "");
                }
                else if(line.indexOf(key = "<entry key=\"rqm.adapterName\">")>=0){
                    adapterName = line.replace(key, "").replace("</entry>", "");
                }
                else if(line.indexOf(key = "<entry key=\"rqm.sleepTime\">")>=0){
                    sleepTime = line.replace(key, "").replace("</entry>", "");
                }
                else if(line.indexOf(key = "rqm.repository=")>=0){
                    repository = line.replace(key, "").replace("\\:", ":");
                }
                else if(line.indexOf(key = "rqm.user=")>=0){
                    // Other properties values keep any escapes and surrounding whitespace
                    // unchanged.
                    user = line.replace(key, "");
                }
                else if(line.indexOf(key = "rqm.adapterId=")>=0){
                    adapter = line.replace(key, "");
                }
                else if(line.indexOf(key = "rqm.ProjectArea=")>=0){
                    projectArea = line.replace(key, "");
                }
                else if(line.indexOf(key = "rqm.adapterName=")>=0){
                    adapterName = line.replace(key, "");
                }
                else if(line.indexOf(key = "rqm.sleepTime=")>=0){
                    sleepTime = line.replace(key, "");
                }
            }
            
            br.close();
        } 
        catch (Exception e) {
           
	} 
        finally //finally block used to close resources
        {
        	// Fields assigned before a read error keep their new values; this close also runs when
        	// reading threw before the close above.
        	if (br != null)
				try  
                                { br.close(); }
		        catch (IOException e)
                                {  }
        }
    }
}
