package com.telsator.digimagkiosk.communication.rpc.jsonobjects;

import com.telsator.billing.MarketType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An issue as CDS describes it, together with its state on this device. Filled by the Jackson mapper
 * from CDS's JSON, or from IssueDatabase.
 */
public class Issue implements Cloneable {

	private int id;

	/**
	 * Stored in the database as "secretKey".
	 */
	private String iat;

	private String productId;

	private String name;

	private int purchaseDate;

	private int publishDate;

	private String magazineUrl;

	/**
	 * One of "notPurchased", "purchased", "downloading", "installing" and "installed".
	 */
	private String issueState = "notPurchased";

	/**
	 * In bytes, since IssueDownloader divides the bytes read by it; 0 or less means unknown.
	 */
	private int totalSize;

	/**
	 * The id of the parent (bundle) issue; 0 when the issue is no child.
	 */
	private int parentId;

	/**
	 * True for a bundle. LibraryAdapter keeps bundles out of the grid and lists them as filters.
	 */
	private boolean parent;

	/**
	 * 0 for a single issue, other values for a bundle; the client sets 2 for an issue in the user's
	 * subscription and 3 for a subscription-only issue.
	 */
	private int type;

	/**
	 * The download progress in percent.
	 */
	private float progress;

	/**
	 * Set only; nothing here reads it.
	 */
	private boolean inDb;

	private boolean readAfterDownload;

	/**
	 * The position among the siblings of a child issue.
	 */
	@JsonProperty
	private int childOrder;

	/**
	 * The name of the issue package file.
	 */
	@JsonProperty
	private String downloadFileName;

	/**
	 * The lowest application version that can show the issue, as a decimal string, or null.
	 */
	@JsonProperty
	private String minApplicationVersion;

	/**
	 * The markets the issue can be bought in.
	 */
	@JsonProperty
	private List<MarketType> markets = new ArrayList<MarketType>();

	/**
	 * Name/value pairs such as "segment", which LibraryAdapter filters on.
	 */
	@JsonProperty
	private List<CustomAttributes> custom = new ArrayList<CustomAttributes>();

	/**
	 * Image URLs by key, e.g. "cover_small", "contents_image_horizontal", "contents_image_vertical".
	 */
	@JsonProperty
	private Map<String, String> images = new HashMap<String, String>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIat() {
		return iat;
	}

	public void setIat(String iat) {
		this.iat = iat;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(int purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public int getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(int publishDate) {
		this.publishDate = publishDate;
	}

	public String getMagazineUrl() {
		return magazineUrl;
	}

	public void setMagazineUrl(String magazineUrl) {
		this.magazineUrl = magazineUrl;
	}

	public String getIssueState() {
		return issueState;
	}

	public void setIssueState(String issueState) {
		this.issueState = issueState;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	@JsonProperty("isParent")
	public boolean isParent() {
		return parent;
	}

	public void setisParent(boolean parent) {
		this.parent = parent;
	}

	/**
	 * @return true if the issue belongs to a parent issue.
	 */
	@JsonProperty("isChild")
	public boolean isChild() {
		// Derived, not stored: parentId 12 gives true, and 0 gives false.
		return parentId != 0;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public void setInDb(boolean inDb) {
		this.inDb = inDb;
	}

	/**
	 * @return true if the issue is to be opened once its download is installed.
	 */
	@JsonIgnore
	public boolean isReadAfterDownload() {
		return readAfterDownload;
	}

	public void setReadAfterDownload(boolean readAfterDownload) {
		this.readAfterDownload = readAfterDownload;
	}

	public int getChildOrder() {
		return childOrder;
	}

	public String getDownloadFileName() {
		return downloadFileName;
	}

	public String getMinApplicationVersion() {
		return minApplicationVersion;
	}

	public List<MarketType> getMarkets() {
		return markets;
	}

	public List<CustomAttributes> getCustom() {
		return custom;
	}

	/**
	 * Gets the URL of one of the issue's images.
	 * 
	 * @param  key the image key, e.g. "cover_small".
	 * 
	 * @return the URL, or null when the issue has no such image.
	 */
	public String getImageUrl(String key) {
		return images.get(key);
	}

	/**
	 * @return a copy of this issue; lists and maps are shared with it.
	 */
	@Override
	public Issue clone() {
		try {
			// Issue implements Cloneable, so super.clone() cannot throw here. The copy is shallow:
			// markets, custom and images are shared with the original.
			return (Issue) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
