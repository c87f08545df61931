/*
 * Fetches URLs over HttpURLConnection, either reading the whole body into a String or copying it
 * into a file under external storage through FileUtils. downFile gets its stream from
 * getInputStreamFromUrl, copies it with FileUtils.write2SDFromInput and then closes the stream
 * itself. Errors are printed and turned into return values, except in getInputStreamFromUrl, which
 * throws them.
 */
package com.exam.other;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

//HTTP下载器

public class HttpDownloader
{
    /**
     * Reassigned by each download or stream request, so it holds only the last URL opened.
     */
    private URL url = null;
    /*
     * 根据URL下载文件，返回String
     */
    public String download(String urlStr)
    {
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader buffer = null;
        try
        {
            url = new URL(urlStr);
            // HttpURLConnection,url.openConnection()打开连接
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
          
            buffer = new BufferedReader(new InputStreamReader(
                    urlConn.getInputStream()));
            
            // readLine drops line endings, so a body of "a\nb" comes back as "ab". The reader
            // decodes with the platform default charset.
            while ((line = buffer.readLine()) != null)
            {
                sb.append(line);
            }
           
          
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                buffer.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
       
        // After a failure this returns whatever lines were read before it, which may be an empty
        // string.
        return sb.toString();
    }
    
    /*
     * 根据URL下载文件到SD卡，返回-1表示失败，0表示成功，1表示文件已存在
     */
    public int downFile(String urlStr, String path, String fileName)
    {
        InputStream inputStream = null;
        try
        {
            FileUtils fileUtils = new FileUtils();
            // The existence check runs before any network access, so an existing file gives 1
            // without downloading anything.
            if (fileUtils.isFileExist(path + fileName))
            {
                return 1;
            }
            else
            {
                inputStream = getInputStreamFromUrl(urlStr);
                File resultFile = fileUtils.write2SDFromInput(path, fileName,
                        inputStream);
                // A copy that fails partway returns no file, as does one that could not be
                // created; both report -1.
                if (resultFile == null)
                {
                    return -1;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Reached only when the copy produced a file, giving 0.
        return 0;
    }
    
    /*
     * 输入一个URL，返回一个输入流
     */
    
    public InputStream getInputStreamFromUrl(String urlStr) throws MalformedURLException, IOException
    {
       
      url = new URL(urlStr);
      // No request method is set, so this is a GET. getInputStream throws an IOException for error
      // status codes, which downFile turns into -1.
      HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
      InputStream inputStream = urlConn.getInputStream();
     
       return inputStream;
    }
    
  
  
}
