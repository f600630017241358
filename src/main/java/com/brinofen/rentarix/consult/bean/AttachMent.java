/*
 * A plain holder for one attachment: its file path, local, download and thumbnail URLs, document
 * and file ids, a description and an upload state, all kept as strings. Each field has only a
 * getter and a setter, so nothing is checked, converted or derived here, and any string, null
 * included, is stored and returned as given.
 */
package com.brinofen.rentarix.consult.bean;

public class AttachMent extends Entity {

    /**
     * Java serialization compares this value when reading an object back, so changing it makes
     * data written under the old value fail to load.
     */
    private static final long serialVersionUID = 2038063450395799269L;
    private String filePath;
    private String local_url;
    private String documentID; // 获取上传表示
    private String fileID;
    private String description;
    private String download_url;
    private String thumbnail_url;
    /**
     * Free-form state string; no method in this class tests or limits its values.
     */
    private String upload_state;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLocal_url() {
        return local_url;
    }

    public void setLocal_url(String local_url) {
        this.local_url = local_url;
    }

    public String getDocumentID() {
        return documentID;
    }

    public void setDocumentID(String documentID) {
        this.documentID = documentID;
    }

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getUpload_state() {
        return upload_state;
    }

    public void setUpload_state(String upload_state) {
        this.upload_state = upload_state;
    }

}
