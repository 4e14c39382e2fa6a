/*
 * Holds one magazine issue's catalogue data and its local download state. It is filled from a
 * server JSON object (constructor or fillFromJSON) or from a database row (fillFromDb) whose
 * column names are the FIELD_ constants. Local file names and the assets folder come from the base
 * name of the PDF URL, and the revision folder comes from the revision number. Marking the issue
 * downloaded clears the queued and in-progress flags.
 */
package it.common.Models;

import android.database.Cursor;
import android.os.Environment;

import it.common.Application.UIApplication;
import it.common.DB.MagazineDatabase;
import it.common.Helpers.ConverterHelper;

import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Magazine {

	/**
	 * Stays ID_NEWOBJECT until fillFromDb or setId assigns a stored id.
	 */
	private int id = MagazineDatabase.ID_NEWOBJECT;
	private String name;
	private int pages;
	private String urlPdf;
	private String urlPages;
	private String urlImage;
	private String format;
	private String weight;
	private String desc;
	private int revision;
	private String revisionPath;
	private Boolean isDownloaded = false;
	private Boolean isToDownload = false;
	private Boolean isDownloading = false;
	private String assetsDir;
	/**
	 * Reset to 0 by both JSON loaders; fillFromDb does not touch it.
	 */
	private int downloadProgress;
	private Date lastSyncDate;
	private String lang;
	private String category;
	
	public static final String FIELD_ID = "id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_PAGES = "pages";
	public static final String FIELD_URL_PDF = "url_pdf";
	public static final String FIELD_URL_PAGES = "url_pages";
	public static final String FIELD_URL_IMAGE = "url_image";
	public static final String FIELD_MAGAZINE_FORMAT = "magazine_format";
	public static final String FIELD_WEIGHT = "weight";
	public static final String FIELD_DESC = "desc";
	public static final String FIELD_IS_DOWNLOADED = "isDownloaded";
	public static final String FIELD_ASSETS_DIR = "assetsDir";
	public static final String FIELD_LAST_SYNC_DATE = "lastSynchronyDate";
	public static final String FIELD_LANG = "lang";
	public static final String FIELD_CATEGORY = "category";
	public static final String TABLE_DOWNLOADED_MAGAZINES = "magazines";
	public static final String FIELD_REVISION = "revision";
	
	public Magazine(){
		
	}
	
	/**
	 * A missing or mistyped required key makes getString or getInt throw; the exception is only
	 * printed, so the object keeps the fields set before that key and defaults for the rest.
	 */
	public Magazine(JSONObject magazineJson){
		try {
			 
		 	this.name = magazineJson.getString("name");
            this.pages = magazineJson.getInt("pages");
            this.urlPdf = magazineJson.getString("url");
            this.urlPages = magazineJson.getString("url-pages");
            this.urlImage = magazineJson.getString("image");
            this.format = magazineJson.getString("magazine-format");
            this.weight = magazineJson.getString("weight");
            this.desc = magazineJson.getString("desc");	  
            
            this.lang = magazineJson.getString("lang");	  
            // isNull is true both for an absent key and for a JSON null, so category falls back to
            // "common" and revision to 1 in either case.
            this.category = magazineJson.isNull("category") ? "common" :  magazineJson.getString("category");	 
			this.revision = magazineJson.isNull("revision") ? 1 : magazineJson.getInt("revision");	  	
			// Zero-pads single-digit revisions: revision 3 gives "rev03/", revision 12 gives
			// "rev12/".
			this.revisionPath = (this.revision < 10 ? "rev0" : "rev");	
			this.revisionPath += this.revision + "/";
			 
            // Must come after the urlPdf assignment, since getUniversalName reads it; a url ending
            // in "issue5.pdf" yields the files path plus "/issue5/".
            this.assetsDir = UIApplication.getFilesPath() + "/" + this.getUniversalName() + "/";
            this.downloadProgress = 0;			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Boolean getIsDownloaded() {
		return isDownloaded;
	}
	/**
	 * Passing true also clears isDownloading and isToDownload; passing false leaves them
	 * unchanged, and a null argument throws on unboxing.
	 */
	public void setIsDownloaded(Boolean isDownloaded) {
		if(isDownloaded){
			this.isDownloading = false;
			this.isToDownload = false;
		}
		this.isDownloaded = isDownloaded;
	}
	public Boolean getIsDownloading() {
		return isDownloading;
	}
	public void setIsDownloading(Boolean isDownloading) {
		this.isDownloading = isDownloading;
	}
	public int getPages() {
		return pages;
	}
	public void setPages(int pages) {
		this.pages = pages;
	}
	public String getUrlPdf() {
		return urlPdf;
	}
	public void setUrlPdf(String urlPdf) {
		this.urlPdf = urlPdf;
	}
	public String getUrlPages() {
		return urlPages;
	}
	public void setUrlPages(String urlPages) {
		this.urlPages = urlPages;
	}
	
	/**
	 * FilenameUtils.getBaseName drops the directories and the extension, so "a/b/issue5.pdf"
	 * becomes "issue5"; the file and cover names below add .pdf or .jpg to it.
	 */
	public String getUniversalName(){
		return FilenameUtils.getBaseName(this.urlPdf);
	}
	
	public String getFileName(){
		return this.getUniversalName() + ".pdf";
	}
	
	public String getCoverName(){
		return this.getUniversalName() + ".jpg";
	}
	
	public String getUrlImage() {
		return urlImage;
	}
	public void setUrlImage(String urlImage) {
		this.urlImage = urlImage;
	}
	public int getDownloadProgress() {
		return downloadProgress;
	}
	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}
	public Boolean getIsToDownload() {
		return isToDownload;
	}
	public void setIsToDownload(Boolean isToDownload) {
		this.isToDownload = isToDownload;
	}
	public String getAssetsDir() {
		return assetsDir;
	}
	public void setAssetsDir(String assetsDir) {
		this.assetsDir = assetsDir;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}	
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}	
	public int getRevision() {
		return revision;
	}
	public void setRevision(int revision) {
		this.revision = revision;
	}

	/**
	 * Derives the path on the first call when none is set, as after fillFromDb or the default
	 * constructor; once set, a later setRevision does not change it.
	 */
	public String getRevisionPath() {
		if(this.revisionPath == null){
			this.revisionPath = (this.revision < 10 ? "rev0" : "rev");
			this.revisionPath += this.revision + "/";
		}
		return revisionPath;
	}

	public void setRevisionPath(String revisionPath) {
		this.revisionPath = revisionPath;
	}

	/**
	 * Returns the int id widened to long.
	 */
	public long getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	@Override
	public String toString() {
		return "Magazine [id=" + id + ", name=" + name + ", pages=" + pages
				+ ", urlPdf=" + urlPdf + ", urlPages=" + urlPages
				+ ", urlImage=" + urlImage + ", format=" + format + ", weight="
				+ weight + ", desc=" + desc + ", revision=" + revision
				+ ", revisionPath=" + revisionPath + ", isDownloaded="
				+ isDownloaded + ", isToDownload=" + isToDownload
				+ ", isDownloading=" + isDownloading + ", assetsDir="
				+ assetsDir + ", downloadProgress=" + downloadProgress
				+ ", lastSyncDate=" + lastSyncDate + ", lang=" + lang
				+ ", category=" + category + "]";
	}
	
	public Date getLastSyncDate() {
		return lastSyncDate;
	}
	public void setLastSyncDate(Date lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}
	
	/**
	 * Unlike the JSON constructor, this passes JSONException to the caller and leaves lang,
	 * category and revision unchanged. It also builds assetsDir under external storage from the
	 * name, not the PDF base name.
	 */
	public void fillFromJSON(JSONObject magazineJson) throws JSONException{
		this.name = magazineJson.getString("name");
		this.pages = magazineJson.getInt("pages");
		this.urlPdf = magazineJson.getString("url");
		this.urlPages = magazineJson.getString("url-pages");
		this.urlImage = magazineJson.getString("image");
		this.format = magazineJson.getString("magazine-format");
		this.weight = magazineJson.getString("weight");
		this.desc = magazineJson.getString("desc");		
		
		this.assetsDir = Environment.getExternalStorageDirectory().getPath() + "/prova/" + this.name + "/";
		this.downloadProgress = 0;
	}
	
	/**
	 * Reads the cursor's current row, which must contain every column read here; revisionPath and
	 * downloadProgress keep their previous values.
	 */
	public void fillFromDb(Cursor c){
		this.id = c.getInt(c.getColumnIndex(FIELD_ID));
		this.category = c.getString(c.getColumnIndex(FIELD_CATEGORY));
		this.lang = c.getString(c.getColumnIndex(FIELD_LANG));
		this.name = c.getString(c.getColumnIndex(FIELD_NAME));
		this.revision = c.getInt(c.getColumnIndex(FIELD_REVISION));
		this.pages = c.getInt(c.getColumnIndex(FIELD_PAGES));
		this.weight = c.getString(c.getColumnIndex(FIELD_WEIGHT));
		this.desc = c.getString(c.getColumnIndex(FIELD_DESC));
		this.format = c.getString(c.getColumnIndex(FIELD_MAGAZINE_FORMAT));
		this.urlPdf = c.getString(c.getColumnIndex(FIELD_URL_PDF));
		this.urlPages = c.getString(c.getColumnIndex(FIELD_URL_PAGES));
		this.urlImage = c.getString(c.getColumnIndex(FIELD_URL_IMAGE));
		// The flag is stored as an integer: 1 means downloaded, any other value means not.
		this.isDownloaded = (c.getInt(c.getColumnIndex(FIELD_IS_DOWNLOADED)) == 1 ? true : false);
		this.assetsDir = c.getString(c.getColumnIndex(FIELD_ASSETS_DIR));
		this.lastSyncDate = ConverterHelper.parseDate(c.getString(c.getColumnIndex(FIELD_LAST_SYNC_DATE)));	
	}
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}

	
}
