/*
 * Sets up the log folder under dirPath when built, then passes logcat exports and folder queries
 * on to LogHelper.
 */
package com.dradeno.postgps.log;

public class LogService {
    private LogHelper logHelper = null;
    
    public LogService(String dirPath){
        logHelper = new LogHelper();
        logHelper.initLogDir(dirPath);
    }
    
    public boolean expLog(String destinationFile, String tag, int level){
        return logHelper.expLog(destinationFile, tag, level);
    }
    
    public String getLogDir(){
        return logHelper.getLogDir();
    }

}
