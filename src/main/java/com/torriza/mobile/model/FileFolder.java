/*
 * Describes one file or folder for listing and transfer: name, size, modification time, share
 * bits, MD5, a location or state code and transfer progress, plus photo metadata such as
 * coordinates and orientation. Paths on disk come from storePath joined with either the plain name
 * or a local name. That local name is built from the MD5 and the lowercased extension, which
 * getFiletype computes once and caches. The location code, compared with FileField constants,
 * drives the status predicates, the getFileStatus label and toString, while share bits read
 * through Tools.getBitPosition drive the permission checks. getFileMD5 fills md5 from the stored
 * file when it is missing, and that value feeds getLocalname.
 */
package com.torriza.mobile.model;

import com.torriza.mobile.config.FileField;
import com.torriza.mobile.utils.Tools;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FileFolder implements Comparable, Serializable {

    /**
     * Zero is the value isOrientationLandscape treats as landscape.
     */
    private int orientation = 0;
    /**
     * Set only through the File-based constructor; no setter exists.
     */
    private String imagesThumbnailsPath = null; /* 本地缩略图路径 */
    /**
     * Cache for getFiletype; it stays null until first computed and is never reset, so a later
     * setName keeps the old extension.
     */
    private String filetype = null; /* 文件后缀 */
    /**
     * Null or empty means getFileMD5 will hash the stored file on demand.
     */
    private String md5; /* 文件MD5 */

    /**
     * Holds one of the FileField state codes; the default is 0.
     */
    private int location = 0; /* 文件所在地点 */

    private String remotefullpath = "/"; /* 远程路径：服务器端保存的路径 */
    /**
     * Directory that holds the stored file; each stored-file path is this value plus "/" plus a
     * name.
     */
    private String storePath = ""; /* 本地保存路径分文件夹 */

    /**
     * Toggled by switchChecked.
     */
    private boolean checked = false; /* 是否第二次点击了 */
    private boolean disable = false; /* 在列表中是否无效 */

    private boolean uncheck = false; /* 设置临时未选中状态 */

    private int progress = 0; /* 现在的上传/下载进度 */
    /**
     * Kept in the range 0 to 2 by setQuality.
     */
    private int quality = 0; /* 上传/下载质量 */

    private double latitude, longitude;
    private String localUrl = null;

    private String addr;
    private String descr;
    private String resolution;
    private String remark;


    private int id;

    private long timeModified;

    private boolean dir;

    private String name;

    private long size;
    
    private long videotime;

    /**
     * Permission bits read by isDeletable, isDownloadable and isUploadable; any value above 0
     * counts as shared.
     */
    private int share;
    private int version;


    public FileFolder() {

    }

    /**
     * Delegates to the seven-argument constructor, so id is 0, version is -1, storePath is the
     * parent directory, location is FileField.UNKNOW_FILE, share is 0 and md5 is empty. The length
     * is narrowed to int first, so a file larger than Integer.MAX_VALUE bytes stores a wrapped
     * size.
     */
    public FileFolder(File f, String imagesThumbnailsPath) {
        this(0, f.lastModified(), f.isDirectory(), f.getName(), Long.valueOf(
                f.length()).intValue(), -1, f.getParent());
        this.imagesThumbnailsPath = imagesThumbnailsPath;
    }

    /**
     * Every delegating constructor ends here; md5 goes through setMd5.
     */
    public FileFolder(int id, long timeModified, boolean dir, String name,
            int size, int location, int share, int version, String storePath,
            boolean checked, String md5) {

        this.id = id;
        this.timeModified = timeModified;
        this.dir = dir;
        this.name = name;
        this.size = size;
        this.location = location;
        this.share = share;
        this.version = version;
        this.storePath = storePath;
        this.checked = checked;
        this.setMd5(md5);
        
    }

    /**
     * Folder entry whose item count is stored in size; storePath and md5 stay null.
     */
    public FileFolder(String folderName, int count) {
        this(0, 0, true, folderName, count, 0, 0, 0, null);
    }

    /**
     * Leaves storePath null and checked false.
     */
    public FileFolder(int id, long timeModified, boolean dir, String name,
            int size, int location, int share, int version, String md5) {
        this(id, timeModified, dir, name, size, location, share, version,
                null, false, md5);
    }

    /**
     * Returns the lowercased, trimmed text after the last dot of the name and caches it.
     * "Clip.MP4" yields "mp4", while "README" and "a." both give "". Directories skip the
     * computation and return the cached field, which is null unless it was computed while dir was
     * false. A null name also returns null.
     */
    public String getFiletype() {

        if (isDir()) { /* 是文件夹 */
            return filetype;
        }

        if (filetype == null && getName() != null) {
            String tmp = getName();
            
            // 为了应对没有后缀名的文件
            int position = tmp.lastIndexOf(".");
            // No dot at all: cache "" so later calls skip the search.
            if(position == -1){
                filetype = "";
                return filetype;
            }
            
            try {
                filetype = tmp.substring(position + 1).toLowerCase().trim();
            } catch (Exception e) {
                filetype = "";
            }
        }
        return filetype;
    }

    /**
     * Hashes storePath/name through Tools.getFileMD5 only when md5 is null or empty, then caches
     * the result. If that call throws, the exception propagates and md5 is left unchanged. This
     * reads the plain name, whereas getStoreFile uses the MD5-based name for local files.
     */
    public String getFileMD5() throws Exception {
        if ((this.md5 == null) || (this.md5.length() == 0)) {
            this.md5 = Tools
                    .getFileMD5(getStorePath() + "/" + getName());
        }
        return md5;
    }

    /**
     * Builds the path from storePath and the plain name; the File is returned whether or not it
     * exists.
     */
    public File getCacheStoreFile() {
        File file = new File(getStorePath() + "/" + getName());

        if (file.exists()) {
        }
        return file;
    }

    /**
     * Local and temp-local entries are stored under getLocalname, the rest under their plain name.
     * Example: storePath "/sdcard/v", md5 "ab12", name "Clip.MP4" and location FILE_LOCAL give
     * "/sdcard/v/ab12.mp4".
     */
    public File getStoreFile() {
        File file = new File(getStorePath()
                + "/"
                + ((isTempLocalFile() || isLocalFile()) ? getLocalname()
                        : getName()));
        if (file.exists()) {
        }
        return file;
    }

    /**
     * Deletes the stored file if present; the delete result is not checked, and any exception is
     * caught and dropped.
     */
    public void removeStoreFile() {
        try {
            File f = this.getStoreFile();
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public File getStoreTempFile() {
        String tmpPath = getStorePath() + "/" + "Temp";
        // No separator is added between "Temp" and the local name, so storePath "/s" with local
        // name "ab12.mp4" looks for "/s/Tempab12.mp4". The method returns null when that file is
        // missing.
        File tmp = new File(tmpPath + getLocalname());
        return tmp.exists() ? tmp : null;
    }

    /**
     * Joins the MD5, a dot and the extension, or gives the MD5 alone when there is no extension. A
     * null md5 gives "null.mp4" when there is an extension and null otherwise.
     */
    public String getLocalname() {
        String tmp = getMd5();
        if (!getFiletype().equals("")) {
            tmp = tmp + "." + getFiletype();
        }
        return tmp;
    }

    /**
     * Returns the last path segment of storePath, that is, the folder the file sits in.
     */
    public String getParentName() {
        return new File(getStorePath()).getName();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Uses UTF-8 form encoding of the name, so spaces become "+"; the catch returns the raw name
     * only if UTF-8 were unsupported.
     */
    public String getUrlEncoderName() {
        String encodedName = null;
        try {
            encodedName = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedName = name;
        }
        return encodedName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimeModified() {
        return timeModified;
    }

    public void setTimeModified(long timeModified) {
        this.timeModified = timeModified;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public void setVideotime(long videotime) {
    	this.videotime = videotime;
    }
    
    public long getVideotime() {
    	return videotime;
    }

    /**
     * Formatting the size with units is left to Tools.getSizeAndUnitByLong.
     */
    public String getSizeAndUnits() {
        return Tools.getSizeAndUnitByLong(getSize());
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getShare() {
        return share;
    }

    /**
     * Any positive share value counts, whatever its bits.
     */
    public boolean isShare() {
        return share > 0 ? true : false;
    }

    /**
     * Creating needs the same permission bit as uploading.
     */
    public boolean isCreatable() {
        return isUploadable();
    }

    /**
     * Each permission test reads one bit position of share through Tools.getBitPosition and is
     * true only when it returns 1: position 1 for delete, 4 for upload and 3 for download.
     */
    public boolean isDeletable() {
        return Tools.getBitPosition(share, 1) == 1 ? true : false;
    }

    public boolean isUploadable() {
        return Tools.getBitPosition(share, 4) == 1 ? true : false;
    }

    public boolean isDownloadable() {
        return Tools.getBitPosition(share, 3) == 1 ? true : false;
    }

    /**
     * Flips checked and returns the new value.
     */
    public boolean switchChecked() {
        if (checked) {
            checked = false;
        } else {
            checked = true;
        }
        return isChecked();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public void setRemotefullpath(String remotefullpath) {
        this.remotefullpath = remotefullpath;
    }

    public String getRemotefullpath() {
        return remotefullpath;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getLocation() {
        return location;
    }

    /**
     * Maps location to a readable label used by toString. The ready and active states share one
     * label in each direction, and any code without its own case gives "isUnknowFile".
     */
    public String getFileStatus() {

        String fileStatus = "";

        switch (location) {
        case FileField.FILE_EMACLE:
            fileStatus = "isEmacleFile";
            break;
        case FileField.FILE_LOCAL:
            fileStatus = "isLocalFile";
            break;

        case FileField.FILE_TEMPLOCAL:
            fileStatus = "isTempLocalFile";
            break;

        case FileField.DOWNLOADING_READY:
        case FileField.DOWNLOADING:
            fileStatus = "isDownloadingFile";
            break;
        case FileField.DOWNLOADING_PAUSE:
            fileStatus = "isDownloadingPause";
            break;

        case FileField.DOWNLOADING_EXCEPTION:
            fileStatus = "isDownloadingException";
            break;

        case FileField.UPLOADING_READY:
        case FileField.UPLOADING:
            fileStatus = "isUploading";
            break;
        case FileField.UPLOADING_PAUSE:
            fileStatus = "isUploadingPause";
            break;

        case FileField.UPLOADING_EXCEPTION:
            fileStatus = "isUploadingException";
            break;

        default:
            fileStatus = "isUnknowFile";
            break;
        }

        return fileStatus;
    }

    public boolean isEmacleFile() {
        return location == FileField.FILE_EMACLE;
    }

    public boolean isLocalFile() {
        return location == FileField.FILE_LOCAL;
    }

    public boolean isTempLocalFile() {
        return location == FileField.FILE_TEMPLOCAL;
    }

    /**
     * Covers both the ready and the active download states.
     */
    public boolean isDownloading() {
        return (location == FileField.DOWNLOADING || location == FileField.DOWNLOADING_READY);
    }

    public boolean isDownloadingReady() {
        return location == FileField.DOWNLOADING_READY;
    }

    public boolean isDownloadingPause() {
        return location == FileField.DOWNLOADING_PAUSE;
    }

    /**
     * Covers only the active upload state; UPLOADING_READY has its own test, whereas isDownloading
     * includes its ready state.
     */
    public boolean isUploading() {
        return location == FileField.UPLOADING;
    }

    public boolean isUploadingReady() {
        return location == FileField.UPLOADING_READY;
    }

    public boolean isUploadingPause() {
        return location == FileField.UPLOADING_PAUSE;
    }

    // 下载或上传失败
    public boolean isFailure() {
        // Counts the missing download permission code alongside both exception codes.
        return location == FileField.DOWNLOADING_NOWEIGHT
                || location == FileField.DOWNLOADING_EXCEPTION
                || location == FileField.UPLOADING_EXCEPTION;
    }

    // 上传失败
    public boolean isUploadFailure() {
        return location == FileField.UPLOADING_EXCEPTION;
    }

    // 无权限
    public boolean isNoDownloadWeight() {
        return location == FileField.DOWNLOADING_NOWEIGHT;
    }

    public String getImagesThumbnailsPath() {
        return imagesThumbnailsPath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public boolean isDisable() {
        return disable;
    }

    
    /**
     * Used by the File-based constructor: location is FileField.UNKNOW_FILE, share is 0, checked
     * is false and md5 is empty, so getFileMD5 hashes the file on its first call.
     */
    public FileFolder(int id, long timeModified, boolean dir, String name,
            int size, int version, String storePath) {
        this(id, timeModified, dir, name, size, FileField.UNKNOW_FILE,
                0, version, storePath, false, "");
    }

    @Override
    public String toString() {
        // Builds a summary that shows the status label rather than the raw location code.
        StringBuffer sb = new StringBuffer();
        sb.append(getClass().getSimpleName()).append(" >> ");
        sb.append("name:").append(getName()).append(", ");
        sb.append("storePath:").append(getStorePath()).append(", ");
        sb.append("location:").append(getFileStatus()).append(", ");
        sb.append("checked:").append(isChecked()).append(", ");
        sb.append("size:").append(getSize());
        return sb.toString();
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Valid values are 0, 1 and 2; for example, 3 and -1 both become 0.
     */
    public void setQuality(int quality) {
        // 超出范围则重置为 0
        this.quality = (quality > 2 || quality < 0 ) ? 0
                : quality;
    }

    public int getQuality() {
        return quality;
    }

    /**
     * Returns 0 for every argument, so all entries compare equal and a stable sort such as
     * Collections.sort keeps their current order.
     */
    @Override
    public int compareTo(Object another) {
        return 0;
    }

    public void setUncheck(boolean uncheck) {
        this.uncheck = uncheck;
    }

    public boolean isUncheck() {
        return uncheck;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLocalUrl(String locUrl) {
        localUrl = locUrl;
    }

    /**
     * True only for the default orientation value 0.
     */
    public boolean isOrientationLandscape() {
        return orientation == 0;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
