/*
 * Creates a "log" folder under a given directory and dumps the device's logcat buffer into text
 * files inside it. initLogDir has to run before expLog, because expLog builds its file path from
 * LogDirPath; left at the empty default, the path is relative.
 */
package com.dradeno.postgps.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogHelper {
    public String LogDirPath;
    public final String Suffix = ".txt";
    
    public LogHelper(){
        LogDirPath = "";
    }
    
    /**
     * Uses File.mkdir, which makes only the last folder, so this returns false when dirPath itself
     * does not exist.
     */
    public boolean initLogDir(String dirPath){
        LogDirPath = dirPath + "/log/";
        boolean bRet = false;
        File dirFile = new File(LogDirPath);
        if(!dirFile.exists()){
            bRet = dirFile.mkdir();
        }else{
            bRet = true;
        }
        return bRet;
    }
    
    /**
     * The index is the level argument of expLog, giving logcat's priority letter from verbose (0)
     * to silent (6).
     */
    public String[] logLevel = {"V","D","I","W","E","F","S"};
    public synchronized boolean expLog(String fileName, String tag, int level){
        boolean bRet = false;
        try {
            File f = new File(LogDirPath + fileName + Suffix);
            if(!f.exists()){
                f.createNewFile();
            }

            // -v time 指定显示时间。
            StringBuffer command = new StringBuffer();
            command.append("logcat");
            // "-d" makes logcat dump the buffer and exit, so the read loop below ends.
            command.append(" -d");
            command.append(" -v");
            command.append(" time");
            //                      verbose=0, debug=1, info=2, warn=3, error=4, fatal=5, silence=6
            //                                                          V, D, I, W, E, F, S
            if(-1 < level && level < logLevel.length){
                command.append(" -s");
                if(null != tag){
                    command.append(" ").append(tag).append(":");
                }else{
                    command.append(" *:");
                }
                command.append(logLevel[level]);
            }
            Process proc = Runtime.getRuntime().exec(command.toString());
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            // Passing false makes each export replace the file's previous contents.
            FileWriter writer = new FileWriter(f, false);
            String line = null;
            while ((line = reader.readLine()) != null) {
                String content = line + "\n";
                writer.write(content);
                writer.flush();
            }
            if (writer != null) {
                writer.close();
            }
            if (reader != null) {
                reader.close();
            }
            bRet = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return bRet;
    }
    
    public String getLogDir(){
        return LogDirPath;
    }

}
