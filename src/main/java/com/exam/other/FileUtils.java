package com.exam.other;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Names are appended directly to the external storage root, so callers must include their own
 * separators between path parts.
 */
public class FileUtils
{
    private String SDPATH;
    public  String getSDPATH() {
        return SDPATH;
    }
    public FileUtils() {
        //得到当前外部存储设备的目录
        SDPATH = Environment.getExternalStorageDirectory() + "/";
    }
    
    public File creatSDFile(String fileName) throws IOException {
        File file = new File(SDPATH + fileName);
        file.createNewFile();
        return file;
    }
    
    public File creatSDDir(String dirName){
        File dir = new File(SDPATH + dirName);
        dir.mkdirs();
        return dir;
    }
    
    public boolean isFileExist(String fileName){
        File file = new File(SDPATH + fileName);
        return file.exists();
    }
    
    /**
     * The path must end with a separator, because it is joined straight to fileName. The result is
     * null if creating or writing the file failed, and a partly written file is deleted. The input
     * stream is left open for the caller to close.
     */
    public File write2SDFromInput(String path,String fileName,InputStream input){
        File file = null;
        OutputStream output = null;
        try{
            creatSDDir(path);
            file = creatSDFile(path + fileName);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int temp = -1;
            while((temp = input.read(buffer)) != -1){
                output.write(buffer,0,temp);
            }
            output.flush();
        }catch(Exception e){
            e.printStackTrace();
            if(file != null) file.delete();
            file = null;
        }finally{
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
