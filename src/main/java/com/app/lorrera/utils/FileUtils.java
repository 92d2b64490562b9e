/*
 * Small static helpers read and write app files as UTF-8 text, raw streams or a Java-serialized
 * string list, and create the directories named in AppPaths. Each method opens and closes its own
 * streams. I/O errors are caught and logged, and the method then returns an empty string, an empty
 * list or nothing, so callers cannot tell a failure from an empty file. readTextFile calls
 * createAppDirs when a file is missing, so later writes into those directories can succeed.
 */
package com.app.lorrera.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class FileUtils
{
    /**创建应用所需的目录（包名目录、文件根目录、语音、视频、图片）*/
    public static void createAppDirs()
    {
        // mkdirs also creates any missing parents, so each entry is made on its own and the list
        // order does not matter.
        String[] appDirs = { AppPaths.appDir, AppPaths.rootDir, AppPaths.voiceDir, AppPaths.videoDir,
                AppPaths.imageDir };
        for (String dir : appDirs)
        {
            File f = new File(dir);
            if (!f.exists())
                f.mkdirs();
        }
    }

    /**写入文件到本地*/
    public static void writeTextFile(String fileName, String message)
    {
        File f = new File(fileName);
        FileOutputStream out = null;
        try
        {
            if (!f.exists())
                f.createNewFile();
            // FileOutputStream truncates the file, so the message replaces the old content rather
            // than being appended to it.
            out = new FileOutputStream(f);
            out.write(message.getBytes("UTF-8"));
        } catch (Exception e)
        {
            e.printStackTrace();
            // A failed write deletes the file, so a partial write is not read back later as
            // content.
            f.delete();
            Log.i("quanxian", "writeFileToSdcard------" + e.getLocalizedMessage());
        } finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**读取本地文件返回字符串*/
    public static String readTextFile(String fileName)
    {
        String content = "";
        FileInputStream in = null;
        try
        {
            File f = new File(fileName);
            if (!f.exists())
            {
                // A missing file is taken as a sign that the app directories may be absent, so
                // they are created before the empty result is returned.
                createAppDirs();
                return "";
            }
            in = new FileInputStream(f);
            // The whole file is read into one buffer sized by available() and then decoded as
            // UTF-8.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            content = EncodingUtils.getString(buffer, "UTF-8");
        } catch (IOException e)
        {
            e.printStackTrace();
            Log.i("quanxian", "readFileToSdcard----" + e.getLocalizedMessage());
        } finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Empty when the file is missing or the read throws.
        return content;
    }

    /**判断文件是否存在*/
    public static boolean fileExists(String strFile)
    {
        // Also stays false when the check throws; the error is only logged.
        boolean b = false;
        try
        {
            File f = new File(strFile);
            if (f.exists())
                b = true;
        } catch (Exception ex)
        {
            LogUtils.logError(ex.getLocalizedMessage());
        }
        return b;
    }

    /**读取字节流*/
    public static String readStream(InputStream is)
    {
        String content = "";
        if (is == null)
        {
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            return "";
        }
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024 * 10];
            int len;
            // Reads in 10 KB chunks until end of stream and collects all the bytes before
            // decoding, so a multi-byte UTF-8 character split across two chunks still decodes
            // correctly.
            while ((len = is.read(buf)) != -1)
                bos.write(buf, 0, len);
            content = EncodingUtils.getString(bos.toByteArray(), "UTF-8");
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            if (is != null)
            {
                try
                {
                    // The caller's stream is closed here, so it cannot be reused after this call.
                    is.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**复制文件*/
    public static void copyFile(String srcFile, String dstFile)
    {
        FileInputStream in = null;
        FileOutputStream out = null;
        try
        {
            File src = new File(srcFile);
            File dst = new File(dstFile);
            in = new FileInputStream(src);
            // Overwrites any existing destination; if copying fails midway, a shorter file
            // remains, which is what migrateCacheFiles checks lengths for.
            out = new FileOutputStream(dst);
            byte[] buf = new byte[1024 * 10];
            int len;
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
        } catch (Exception e)
        {
            LogUtils.logError(e.getLocalizedMessage());
        } finally
        {
            try
            {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (Exception e)
            {
                LogUtils.logError(e.getLocalizedMessage());
            }
        }
    }

    /**保存当前用户的文本缓存*/
    public static void saveUserText(String json)
    {
        // Keyed by the current user id, so id 42 writes rootDir/42.txt, the same path readUserText
        // reads.
        FileUtils.writeTextFile(AppPaths.rootDir + "/" + CommonUtils.getUserId() + ".txt", json);
    }

    /**读取当前用户的文本缓存*/
    public static String readUserText()
    {
        return FileUtils.readTextFile(AppPaths.rootDir + "/" + CommonUtils.getUserId() + ".txt");
    }

    /**保存序列化对象列表*/
    public static void writeObjectList(ArrayList<String> list, String mFileName)
    {
        File file = null;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try
        {
            {
                file = new File(mFileName);
                if (!file.exists())
                    file.createNewFile();
                fos = new FileOutputStream(file);
                oos = new ObjectOutputStream(fos);
                // The whole list is written as one serialized object, the format readObjectList
                // expects.
                oos.writeObject(list);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (oos != null)
            {
                try
                {
                    // Closing oos first flushes its buffered data into fos before fos itself is
                    // closed.
                    oos.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (fos != null)
            {
                try
                {
                    fos.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

        }
    }

    /**读取序列化对象列表*/
    public static ArrayList<String> readObjectList(String fileName)
    {
        // Starts empty, so a missing, unreadable or wrongly typed file yields an empty list
        // instead of null.
        ArrayList<String> list = new ArrayList<String>();

        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try
        {
            File file = new File(fileName);
            fis = new FileInputStream(file.toString());
            ois = new ObjectInputStream(fis);
            // A file holding something other than an ArrayList throws ClassCastException, which
            // the catch below handles. Because of erasure, this cast does not check the element
            // types.
            list = (ArrayList<String>) ois.readObject();
        } catch (Exception e)
        {
            e.getLocalizedMessage();
        } finally
        {
            try
            {
                if (ois != null)
                {
                    ois.close();
                }
                if (fis != null)
                {
                    fis.close();
                }
            } catch (Exception e2)
            {
                e2.printStackTrace();
            }
        }
        return list;
    }

}
