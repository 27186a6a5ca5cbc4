/*
 * Carries one stored document (its URLs, MIME type, size, ids, dates and flags) and lets Android
 * pass it between components as a Parcelable. writeToParcel flattens the fields, and CREATOR
 * rebuilds them through the Parcel constructor. The two must handle the same fields in the same
 * order, because a Parcel is read back by position. getType derives the top-level media type from
 * mimetype, which therefore must be set before it is called.
 */
package com.galvedex.yxgj.activity.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Document extends BaseEntity implements Parcelable {

	/**
	 * Android looks up this static CREATOR field to rebuild Documents; createFromParcel delegates
	 * to the Parcel constructor, and newArray only allocates an array of nulls.
	 */
	public static final Creator<Document> CREATOR = new Creator<Document>() {

		@Override
		public Document[] newArray(int size) {
			return new Document[size];
		}

		@Override
		public Document createFromParcel(Parcel parcel) {
			return new Document(parcel);
		}
	};
	
	/**
	 * These values match the part before '/' in the MimeType strings, so the result of getType can
	 * be compared with AUDIO or IMAGE.
	 */
	public static class DocumentType {
		public static String NONE = "";
		
		public static String AUDIO = "audio";
		public static String IMAGE = "image";
	}
	
	public static class MimeType {
		public static String AUDIO_MP3 = "audio/mpeg";
		public static String AUDIO_WAV = "audio/x-wave";
		
		public static String IMAGE_GIF = "image/gif";
		public static String IMAGE_JPEG = "image/jpeg";
		public static String IMAGE_JPG = "image/jpg";
		public static String IMAGE_PNG = "image/png";
		
		public static String PLAIN_TEXT = "text/plain";
	}

	private long id;
	private String mimetype;
	private String docUrl;
	private String iconUrl;
	private long length;
	private long patientId;
	private long recordId;
	private String date;
	private String documentDate;
	private long providerId;
	private String uuid;
	/**
	 * Written to the Parcel as an int, 1 for true and 0 for false.
	 */
	private boolean deleteFlag;
	private long duration;
	private String catalog;
	private String content;
	
	public String getCatalog() {
		return catalog;
	}
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public boolean getDeleteFlag() {
		return deleteFlag;
	}
	public void setDeleteFlag(boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public String getUUID() {
		return uuid;
	}
	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public Document() {}
	
	/**
	 * Splits mimetype at each '/' and returns the first piece, so "image/png" gives "image" and
	 * "/png" gives "". A mimetype with no '/' comes back whole, and a null mimetype throws
	 * NullPointerException before the length check.
	 */
	public String getType() {
		String[] typePart = mimetype.split("/");
		
		// split drops trailing empty pieces, so the else branch runs only when mimetype consists
		// of '/' characters alone, as in "/", which yields an empty array.
		if (typePart.length > 0) {
			return typePart[0];
		} else {
			return DocumentType.NONE;
		}
	}
	
	public String getMimetype() {
		return mimetype;
	}
	
	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}
	
	public long getPatientId() {
		return patientId;
	}
	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public long getRecordId() {
		return recordId;
	}
	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	public String getDate()
	{
		return date;
	}
	public void setDate( String date )
	{
		this.date = date;
	}

	public String getDocumentDate() {
		return documentDate;
	}
	public void setDocumentDate(String date) {
		this.documentDate = date;
	}

	public long getProviderId()
	{
		return providerId;
	}
	public void setProviderId( long providerId )
	{
		this.providerId = providerId;
	}

	public String getDocUrl() {
		return docUrl;
	}
	
	public void setDocUrl(String docUrl) {
		this.docUrl = docUrl;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public long getLength() {
		return length;
	}
	
	public void setLength(long length) {
		this.length = length;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; reordering either side
	 * shifts every later value into the wrong field.
	 */
	public Document(Parcel parcel) {
		id = parcel.readLong();
		docUrl = parcel.readString();
		iconUrl = parcel.readString();
		mimetype = parcel.readString();
		providerId = parcel.readLong();
		patientId = parcel.readLong();
		recordId = parcel.readLong();
		length = parcel.readLong();
		date = parcel.readString();
		documentDate = parcel.readString();
		uuid = parcel.readString();
		// Any int other than 1 reads as false.
		deleteFlag = parcel.readInt() == 1;
		duration = parcel.readLong();
		catalog = parcel.readString();
		content = parcel.readString();
	}
	
	/**
	 * 0 declares that the flattened data holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * writeString accepts null and readString returns it, so null string fields survive the round
	 * trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(docUrl);
		dest.writeString(iconUrl);
		dest.writeString(mimetype);
		dest.writeLong(providerId);
		dest.writeLong(patientId);
		dest.writeLong(recordId);
		dest.writeLong(length);
		dest.writeString(date);
		dest.writeString(documentDate);
		dest.writeString(uuid);
		dest.writeInt(deleteFlag ? 1 : 0);
		dest.writeLong(duration);
		dest.writeString(catalog);
		dest.writeString(content);
	}
}
