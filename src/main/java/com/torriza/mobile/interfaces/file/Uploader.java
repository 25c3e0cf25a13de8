/*
 * Uploads a local video file to a server in pieces of up to 102400 bytes over multipart HTTP POST,
 * resuming from the offset the server reports. startUpload sets the state to uploading and starts
 * a thread that asks the server, by account, MD5 and name, how many bytes it already holds; -1
 * means finished, otherwise the first piece is posted from that offset. Each successful piece that
 * leaves bytes to send posts a message to mUploadHandler, which starts a new thread for the next
 * piece, so pieces go one at a time. Progress, completion and errors reach the caller's handler as
 * messages with a Bundle, and pause sets a state that makes the next piece fail.
 */
package com.torriza.mobile.interfaces.file;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torriza.mobile.R;
import com.torriza.mobile.config.IConfig;
import com.torriza.mobile.config.UserInfo;
import com.torriza.mobile.device.DeviceManager;
import com.torriza.mobile.model.FileFolder;
import com.torriza.mobile.stream.exception.JkException;
import com.torriza.mobile.utils.Tools;
import com.torriza.mobile.utils.jkutils.Logs;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class Uploader extends Logs {
    int sectionLen=IConfig.UPLOAD_SECTIONLEN;    /** 上传 **/
    /**
     * Goes only into log lines and the "remote" entry of error and done reports; progress reports
     * use the FileFolder's remote path instead.
     */
    private String remotePath = "";
    private String mLocalFile;
    /**
     * State codes: H_UPLOADING, H_UPLOAD_DONE, H_PAUSE; H_INIT is the starting value and counts as
     * not uploading.
     */
    private int state = IConfig.H_INIT;
    private Notification notification = null;
    protected FileFolder fileFolder= null;
    private Handler handler;
    private Context context;
    /**
     * Byte offset the server said it already holds, set by getContInfoLenght and used as the skip
     * for the first piece.
     */
    private long upfilelen = 0;
    private int thisUploadLen = 0;
    /**
     * End offset of the last piece written, set in doPostFile; the handler chain carries its own
     * copy in each message's arg1.
     */
    private int nowUploadLen = 0;
    private UploaderListener mListener;
    private String bak_localfile;

    public Uploader(String remotePath, String localfile, FileFolder fileFolder, Context context, Handler handler, Notification barNotify) {
        super();
        this.remotePath = remotePath;
        this.mLocalFile = localfile;
        this.fileFolder = fileFolder;
        this.handler = handler;
        this.notification = barNotify;
        this.context = context;
    }

    public boolean isUploading() {
        return state == IConfig.H_UPLOADING;
    }

    /**
     * arg1 is the cumulative offset reached, not the size of one piece, e.g. 204800 after the
     * second full piece of an upload that started at 0.
     */
    private void sendHandlerProgress(Integer uploadedLen) {
        Log.d("Uploader", "sendHandlerProgerss");
        Message message = Message.obtain();
        message.what = IConfig.H_UPLOADING;
        message.obj = notification;
        message.arg1 = uploadedLen;
        d(" <><> uploading progress remotePath: "
                + remotePath + " ; path:" + mLocalFile + " : 已上传量：" + (upfilelen + uploadedLen));
        Bundle bundle = new Bundle();
        bundle.putString("remote", fileFolder.getRemotefullpath());
        bundle.putString("filename", fileFolder.getName());
        bundle.putString("filesize", String.valueOf(fileFolder.getSize()));
        message.setData(bundle);
        handler.sendMessage(message);
    }
    /**
     * Unlike the other reports, the file name and size here come from the local file on disk, not
     * the FileFolder, so a missing file gives a size of 0.
     */
    private void handlerNetworkError(String msg) {
        Message message = Message.obtain();
        message.what = IConfig.H_UPLOAD_EXCEPTION;
        message.obj = notification;
        Bundle bundle = new Bundle();
        bundle.putString("MSG", msg);
        bundle.putString("remote", remotePath);
        File file = new File(mLocalFile);
        bundle.putString("filename", file.getName());
        bundle.putString("filesize", String.valueOf(file.length()));
        message.setData(bundle);
        e(" ==> exception: " + msg + "/t/t>> remotePath: "
                + remotePath + " ; path:" + mLocalFile);
        handler.sendMessage(message);
    }

    private String doGet(String httpurl) throws JkException{
        if (httpurl == null) {
            throw new JkException("url is null");
        }
        HttpURLConnection httpcon = null;
        try {
            if (httpurl.startsWith("https://")) {    //获得连接
                httpcon = (HttpsURLConnection) new URL(httpurl).openConnection();
            } else if (httpurl.startsWith("http://")) {
                httpcon = (HttpURLConnection) new URL(httpurl).openConnection();
            } else {
                throw new JkException("");
            }
            httpcon.setConnectTimeout(IConfig.HTTP_TIMEOUT);
            httpcon.setReadTimeout(6000);
            int status = httpcon.getResponseCode();
            if (status != 200) {
                String backString = httpcon.getContent().toString();
                throw new JkException(status, " status: " + status + " --> " + backString);
            }
            String regex = "\n";
            StringBuilder sb = new StringBuilder();
            {
                InputStream is = httpcon.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line + regex);
                }
                br.close();
                return sb.toString();
            }
        } catch (ClientProtocolException e) {
            throw new JkException(e.getMessage());
        } catch (IllegalStateException e) {
            throw new JkException(e.getMessage());
        } catch (IOException e) {
            // DATA_INTERRUPT_ERROR marks I/O failures, so callers can tell them apart from HTTP
            // status errors.
            throw new JkException(IConfig.DATA_INTERRUPT_ERROR, e.getMessage());
        }
    }
    /**
     * Encodes as UTF-8 but puts slashes back, e.g. "a b/c" becomes "a+b/c"; if the encoding call
     * fails, the path is returned unchanged.
     */
    private String getU8Path(String path){
        try {
            path =URLEncoder.encode(path, "UTF-8").replaceAll("%2F", "/");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * The reply must carry errno "0" and result.Content-Length, which is stored in upfilelen and
     * returned. Any other errno throws a plain Exception, as do JSON parse errors, and the thread
     * reports both with its MD5 failure message.
     */
    protected Long getContInfoLenght(FileFolder fileFolder) throws JkException,Exception {
        StringBuilder uriBuilder = new StringBuilder( getString(R.string.api_upload)+
                getString(R.string.api_getcontinfo));
        try {
            uriBuilder.append("?op=checkUploadVidFile&Version=1.0&UserAccount=" +URLEncoder.encode(UserInfo.username, "UTF-8")+"&Md5="+fileFolder.getFileMD5());
            uriBuilder.append("&VideoName="+URLEncoder.encode(fileFolder.getName(), "UTF-8"));
            String value = doGet(uriBuilder.toString());
            Log.d("UploadTrace","get FileLength: "+value);
            JSONObject reply = new JSONObject(value);
            String errno = reply.getString("errno");
            if (!"0".equals(errno)) {
                throw new Exception("errno is failure: " + value);
            }
            JSONObject result = reply.getJSONObject("result");
            upfilelen = result.getLong("Content-Length");
        } catch (JkException e) {
            e.printStackTrace();
            throw e;
        }
        return upfilelen;
    }

    /**
     * Once a run ends in pause or failure (H_PAUSE) or completion, a later call starts a fresh
     * thread, which asks the server for its offset again.
     */
    public void startUpload() {

        // Guards against a second thread for the same file while state is H_UPLOADING.
        if (!isUploading()) {
            state = IConfig.H_UPLOADING;
            UploaderTheard  uploaderThread = new UploaderTheard(mUploadHandler);
            uploaderThread.start();
        }
    }
    /**
     * Runs the first piece: checks the local file, fetches the resume offset, then posts one
     * buffer from that offset; later pieces are chained through tHandler, which is mUploadHandler.
     */
    class UploaderTheard extends Thread{
        Handler tHandler;
        public UploaderTheard(Handler mUploadHandler) {
            tHandler = mUploadHandler;
        }
        @Override
        public void run() {
            int append = 0;
            File f = new File(mLocalFile);
            if (f.exists() && !f.isDirectory()) {
                try {
                    upfilelen = getContInfoLenght(fileFolder);        //file info upload before
                    if (upfilelen == -1) {    //已经上传完成
                        handlerUploadDone(fileFolder);
                        return;
                    }
                } catch (JkException e) {
                    pause();
                    handlerNetworkError("文件或网络异常，上传失败：" + fileFolder.getName());
                    return;
                } catch (Exception e) {
                    pause();
                    handlerNetworkError("文件进行MD5分析异常：" + fileFolder.getName());
                    return;
                }
                if (upfilelen > 0) {    //文件已上传部门数据，继续上传
                    append = 1;
                }
                try {
                    w(new Date().getTime()+" ==> 开始分段上传：append:" + append
                            + "  ;upfilelen: " + upfilelen
                            + "  ;tostring:" + fileFolder);
                    // Reads from getStoreFile, while only mLocalFile was checked for existence.
                    // One buffer of up to 102400 bytes is posted here; for a 250000-byte file from
                    // offset 0 this sends bytes 0 to 102399, and the handler chain sends 102400 to
                    // 204799 and then the last 45200.
                    FileInputStream fStream = new FileInputStream(fileFolder.getStoreFile());
                    fStream.skip(upfilelen);
                    Log.d("UploadTrace","thread id = "+this.getId());
                    byte[] buffer = new byte[102400];
                    // -1 means the offset is at or past the end of the file, so nothing is posted
                    // and no report is sent.
                    int length = fStream.read(buffer);
                    if (length != -1) {
                        doPostFile(fileFolder,fileFolder.getStoreFile(),buffer , length, tHandler,upfilelen,append);    //调用上传文件
                    }
                    fStream.close();
                } catch (Exception e) {
                    pause();
                    handlerNetworkError("文件上传过程中出错异常：" + fileFolder.getName() + "  exception: ");
                }
                isUploading();
            } else {
                // No state change on this path, so state stays H_UPLOADING and later startUpload
                // calls start nothing.
                handlerNetworkError("文件不存在，无法上传：" + mLocalFile);
            }
        }
    }
    /**
     * The handler is created when the Uploader is built, so it belongs to the looper of the
     * constructing thread, which starts each later piece.
     */
    private Handler mUploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only UPLOAD_COMPLETE_CONTINUE is handled; arg1 is the offset to resume from and obj
            // the FileFolder, as sent by doPostFile.
            switch (msg.what) {
                // 上一段上传成功，继续上传下一段
                case UPLOAD_COMPLETE_CONTINUE:
                    final int nowUploadLen = msg.arg1;
                    final FileFolder fileFolder = (FileFolder) msg.obj;
                    // Each piece runs on a thread of its own (no network on the main thread); the
                    // next one starts only after this one is answered, so pieces go in order.
                    new Thread(new Runnable(){
                        public void run(){
                            try {
                                FileInputStream fStream = new FileInputStream(fileFolder.getStoreFile());
                                // This nowUploadLen is the message's offset, shadowing the field
                                // of the same name.
                                fStream.skip(nowUploadLen);
                                byte[] buffer = new byte[102400 ];
                                int length = fStream.read(buffer);
                                if (length != -1) {
                                    // Passes this handler itself and append 1, so each piece
                                    // schedules the next until the offset reaches the file length.
                                    doPostFile(fileFolder,fileFolder.getStoreFile(),buffer , length, mUploadHandler,nowUploadLen,1);    //调用上传文件
                                }
                                fStream.close();

                            } catch (Exception e) {
                                pause();
                                if(e instanceof JkException) {
                                    e(((JkException) e).getMessage());
                                }
                                handlerNetworkError("文件上传过程中出错异常：" + fileFolder.getName() + "  exception: ");
                            }
                        }}).start();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Message code used only between doPostFile and mUploadHandler; it never goes to the caller's
     * handler.
     */
    private final int UPLOAD_COMPLETE_CONTINUE=100;
    /**
     * Sets the state to H_UPLOAD_DONE and reports the file size in arg1 as an int cast, so a size
     * above Integer.MAX_VALUE wraps to a wrong value.
     */
    private void handlerUploadDone(FileFolder fileFolder) {
        Message message = Message.obtain();
        message.what = IConfig.H_UPLOAD_DONE;
        state = IConfig.H_UPLOAD_DONE;
        message.obj = notification;
        message.arg1 = (int) fileFolder.getSize();
        Bundle bundle = new Bundle();
        bundle.putString("remote", fileFolder.getRemotefullpath());
        bundle.putString("filename", fileFolder.getName());
        bundle.putString("filesize", String.valueOf(fileFolder.getSize()));
        bundle.putString("upload done", mLocalFile + " ==> " + remotePath);
        message.setData(bundle);
        handler.sendMessage(message);
    }
    /**
     * Resolves resource strings, such as the two parts of the upload endpoint, through the Context
     * given to the constructor.
     */
    private String getString(int rString) {
        return context.getString(rString);
    }
    /**
     * Posts one piece as a multipart body with a single "video" part holding array[0..filelen),
     * while metadata, the piece's start offset (Length), its size (DataLen) and the whole file's
     * length (FileLen) travel as request headers. On 200 with bytes left it hands the new offset
     * to pHandler and returns without reading the body; only the last piece's JSON reply is read
     * and checked. Each JkException is rethrown with an " upload IOException : " prefix and no
     * status, while other exceptions pass through unchanged.
     */
    protected void doPostFile(FileFolder fileFolder,File uploadFile, byte[] array, int filelen,
            Handler pHandler,long upfilelen ,int append) throws Exception {
        String end = "\r\n";
        String hyphens = "--";
        // Dashes plus the current time in milliseconds, so each request gets a fresh boundary.
        String boundary = "---------------------------" + new Date().getTime();
        String httpurl = getString(R.string.api_upload)+
                getString(R.string.api_getcontinfo)+"?op=uploadVideo";
        {
            HttpURLConnection httpcon = null;
            try {
                if (httpurl.startsWith("https://")) {
                    httpcon = (HttpsURLConnection) new URL(httpurl).openConnection();
                } else if (httpurl.startsWith("http://")) {    // 正常的http
                    httpcon = (HttpURLConnection) new URL(httpurl).openConnection();
                } else {
                    throw new Exception("");
                }
                httpcon.setDoInput(true);        // 设置是否从httpUrlConnection读入，默认情况下是true
                httpcon.setDoOutput(true);    // Sets whether HTTP POST
                httpcon.setUseCaches(false);        // Post 请求不能使用缓存
                httpcon.setConnectTimeout(IConfig.HTTP_TIMEOUT);
                httpcon.setReadTimeout(90000);
                httpcon.setRequestMethod("POST");
                /* 设置通用的请求属性 */
                httpcon.setRequestProperty("Connection", "Keep-Alive");
                httpcon.setRequestProperty("Charset", "UTF-8");
                httpcon.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                httpcon.setRequestProperty("User-Agent", DeviceManager.getClientParameter());
                httpcon.setRequestProperty("Version", "1.0");
                httpcon.setRequestProperty("UploaderAccount", UserInfo.username);
                httpcon.setRequestProperty("Md5", fileFolder.getFileMD5());
                httpcon.setRequestProperty("VideoName", fileFolder.getName());
                httpcon.setRequestProperty("Length", String.valueOf(upfilelen));
                httpcon.setRequestProperty("FileLen", String.valueOf(uploadFile.length()));
                httpcon.setRequestProperty("DataLen", String.valueOf(filelen));
                httpcon.setRequestProperty("VideoCharges", "0");
                httpcon.setRequestProperty("Orientation", String.valueOf(fileFolder.getOrientation()));
                httpcon.setRequestProperty("Resolution", fileFolder.getResolution());
                httpcon.setRequestProperty("VideoDesc", Tools.u8encode(fileFolder.getDescr()));
                httpcon.setRequestProperty("SiteName", Tools.u8encode(fileFolder.getAddr()));
                httpcon.setRequestProperty("Longitude", String.valueOf(fileFolder.getLongitude()));
                httpcon.setRequestProperty("Latitude", String.valueOf(fileFolder.getLatitude()));
                httpcon.setRequestProperty("DurationTime", String.valueOf(fileFolder.getVideotime()));
                httpcon.setRequestProperty("ShotTime", Tools.getDateFormat(fileFolder.getTimeModified()));
                httpcon.setRequestProperty("VideoCommentAccess", "1");
                OutputStream ouS = httpcon.getOutputStream();
                DataOutputStream dos = new DataOutputStream(ouS);
                // Part header: opening boundary, disposition with the URL-encoded file name,
                // content type, then the blank line that must come before the raw bytes.
                dos.writeBytes(hyphens + boundary + end);
                dos.writeBytes("Content-Disposition: form-data; name=\"video\"; filename=\""
                        + fileFolder.getUrlEncoderName() + "\"" + end);
                dos.writeBytes("Content-Type: application/octec-stream" + end);
                dos.writeBytes(end);
                dos.flush();
                ouS.flush();
                  /* 开始发送数据 */
                nowUploadLen = (int) upfilelen;
                long startTime = new Date().getTime();
                long endTime = new Date().getTime();
                dos.write(array, 0, filelen);
                dos.flush();
                ouS.flush();
                nowUploadLen += filelen;
                Log.d("UploadTrace","write upload -----nowUploadLen=="+nowUploadLen);
                /** 得到upload读取的总字节数（一个文件被分成若干upload段）**/
                if (state != IConfig.H_UPLOADING) {
                    throw new JkException(" 1 upload state: " + state);
                }
                thisUploadLen = 0;
                // The closing boundary ends the body; getResponseCode then waits for the reply, up
                // to the 90000 ms read timeout.
                dos.writeBytes(end + hyphens + boundary + hyphens + end);
                dos.flush();
                int res = httpcon.getResponseCode();
                // A 500 reply ends the upload as a failure, like any other status but 200.
                if (res == 500) {
                    dos.close();
                    throw new JkException(res, " 2 upload status: " + res);
                }
                if (res == 200) {
                    sendHandlerProgress(nowUploadLen);
                    // More bytes remain: the new offset goes to pHandler in arg1, with the file
                    // length cast to int in arg2, and the method returns here.
                    if(nowUploadLen<uploadFile.length()){
                        Log.d("UploadTrace","success upload   ----nowUploadLen ="+nowUploadLen+"uploadFile.length="+uploadFile.length()+"nowUploadLen<uploadFile.length()");
                        Message msg = new Message();
                        msg.what = UPLOAD_COMPLETE_CONTINUE;
                        msg.arg1 = nowUploadLen;
                        msg.arg2 = (int) uploadFile.length();
                        msg.obj = fileFolder;
                        pHandler.sendMessage(msg);
                        dos.close();
                        return;
                    }else{
                        Log.d("UploadTrace","nowUploadLen!-----<uploadFile.length()");
                    }
                } else if (res != 200) {
                    throw new JkException(res, " 2 upload status: " + res);
                }
                // Reached only on a 200 reply with the offset at or past the file length, i.e.
                // after the last piece.
                dos.close();
                JSONObject reply = null;
                StringBuilder sb = new StringBuilder();
                {
                    String regex = "\n";
                    InputStream is = httpcon.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + regex);
                    }
                    br.close();
                }
                httpcon.disconnect();

                reply = new JSONObject(sb.toString());
                String errno = reply.getString("errno");
                System.out.println(res + " 上传结果：  " + sb.toString());
                // The last piece must carry errno "0"; anything else fails, although the bytes
                // were already sent.
                if (!"0".equals(errno)) {
                    throw new JkException(res, " 2 upload status   failure   " + "上传失败。  " + sb.toString());
                }
                i(endTime + "  ==> " + startTime + " >>> " +fileFolder.getName()
                        + " : 分段完成上传量：" + (thisUploadLen + upfilelen));
                // thisUploadLen is 0 at this point, so this compares the piece's start offset with
                // the size; the next check uses the end offset and then resets nowUploadLen to 0,
                // and both can send a done report.
                if (thisUploadLen + upfilelen >= fileFolder.getSize()) {
                    handlerUploadDone(fileFolder);
                }
                if(nowUploadLen>=fileFolder.getSize()){
                    handlerUploadDone(fileFolder);
                    nowUploadLen=0;
                    Log.d("UploadTrace","nowUploadlen>=fileFolder.getSize()");
                }
            } catch (JkException e) {
                e.getStackTrace();
                throw new JkException(" upload IOException : " + e.getMessage());
            }
        }
    }
    /**
     * Only sets the state: a thread still running notices it at the state check in doPostFile,
     * after its bytes are written, then fails and reports an error.
     */
    public void pause() {
        state = IConfig.H_PAUSE;
    }

    interface UploaderListener {
        void downloadprogress(int progress, long lastlen,FileFolder fileFolder);
    }

    public void setBak_localfile(String bak_localfile) {
        this.bak_localfile = bak_localfile;
    }

    public String getBak_localfile() {
        return bak_localfile;
    }
}
