/*
 * Holds the settings of one transfer task: source URL, local file path, file name, size, two
 * intent strings and an optional FileFolder. The task type defaults to IConfig.H_UPLOAD, and
 * isUpload compares the current type against that constant. getMax picks the progress limit: the
 * folder's size when a folder is attached, and the task's own filesize otherwise.
 */
package com.torriza.mobile.model;

import com.torriza.mobile.config.IConfig;

/**
 * Describes one transfer task. handleType defaults to H_UPLOAD, which isUpload treats as an upload.
 */
public class TaskInfo {

	private String url;
	private String localfile;
	private String filename;
	private Integer filesize;
	private String handlingIntent;
	private String completeIntent;
	private Integer handleType = IConfig.H_UPLOAD;// 50 上传

	public TaskInfo() {

	}

	/**
	 * Takes handleType as a primitive int, so it is boxed into the Integer field; every other
	 * argument is stored as given.
	 */
	public TaskInfo(int handleType,String url, String localfile, String filename,
			Integer filesize, String handlingIntent, String completeIntent,
			FileFolder fileFolder) {
		super();
		this.handleType = handleType;
		this.url = url;
		this.localfile = localfile;
		this.filename = filename;
		this.filesize = filesize;
		this.handlingIntent = handlingIntent;
		this.completeIntent = completeIntent;
		this.fileFolder = fileFolder;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalfile() {
		return this.localfile;
	}

	public void setLocalfile(String localfile) {
		this.localfile = localfile;
	}

	public String getFilename() {
		return this.filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Integer getFilesize() {
		return this.filesize;
	}

	public void setFilesize(Integer filesize) {
		this.filesize = filesize;
	}

	public String getHandlingIntent() {
		return handlingIntent;
	}

	public void setHandlingIntent(String handlingIntent) {
		this.handlingIntent = handlingIntent;
	}

	public String getCompleteIntent() {
		return completeIntent;
	}

	public void setCompleteIntent(String completeIntent) {
		this.completeIntent = completeIntent;
	}

	public Integer getHandleType() {
		return this.handleType;
	}

	public boolean isUpload() {
		return this.handleType == IConfig.H_UPLOAD;
	}

	public void setHandleType(Integer handleType) {
		this.handleType = handleType;
	}

	private FileFolder fileFolder;

	public FileFolder getFileFolder() {
		return this.fileFolder;
	}

	public void setFileFolder(FileFolder fileFolder) {
		this.fileFolder = fileFolder;
	}

	/**
	 * Returns the folder size cast to int when fileFolder is set. With no folder it unboxes
	 * filesize, which throws NullPointerException if filesize is null.
	 */
	public int getMax() {
		return this.fileFolder != null ? (int) this.fileFolder.getSize()
				: this.filesize;
	}
}
