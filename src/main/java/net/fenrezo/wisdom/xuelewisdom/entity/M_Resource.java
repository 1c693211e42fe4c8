/*
 * Describes one file attachment, either remote (disk id, file key, URL, thumbnail) or local
 * (path), with type, extension, size, duration and resolution. setPath(File) and fromAudioPath
 * fill in metadata from the local file, while setPath(String) only stores the path. toMap and
 * toJson export the same metadata under partly different keys. Two resources count as equal unless
 * some identifying field is set on both and differs, which is why hashCode returns a constant.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.core.xUtils.common.util.FileUtil;
import net.fenrezo.wisdom.xuelewisdom.utils.XLFileExtension;

import org.json.JSONException;
import org.json.JSONObject;

/**file_type : 文件类型 1 文档　2 图片  3 音频  4 视频
 * file_Size :  512
 * file_url : "B55031F9-5B77-4BD3-8426-07B972905E70"
 * file_name : "dfdsf.word"
 * bandrate : 码率
 * resolution: "1080P"分辨率
 * time:10000 文件时长
 * small_diskid : "B55031F9-5B77-4BD3-8426-07B972905E70"缩略图的disKid
 */
public class M_Resource implements Serializable {
    /**
     * fileId, diskId, path, filekey and fileurl are the five fields that equals compares.
     */
    private  String  fileId;
	private  String  fileClass;
	private  String  diskId;//编码 对应于 diskid
	private String   resourceType; //"资源来源0学乐资源1老师上传资源2学生上传资源";
	private String  extension; //文件扩展名
	private String  filetype; // 文件类型 1 文档　2 图片  3 音频  4 视频
	private String  filesize; //文件大小
	private String  filename;//文件名字
	private String fileFlag;
	//文档的使用
	//audioTime 音乐文件时长
	private String  fileDuration;
	//视频的部分信息
	private String  resolution;
	private String  filesmallurl; //图片缩略图的地址
	private String  fileurl;//文档的url 地址 老师提交得作业
	private String  path;//本地文件的路径  老师用来上传文件

	private String  filekey;	//学生答案提交路径
	private int mediaId;
	private String mediaData;

	//添加分割线 用于区分界面效果
	private String sort;

    //学号为key
    private String studentName;

	//选中标记
	public boolean isSelected;

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getFileFlag() {
		return fileFlag;
	}

	public void setFileFlag(String fileFlag) {
		this.fileFlag = fileFlag;
	}

	/**
	 * The file must be non-null. Unlike setPath(String), this also overwrites extension through
	 * CacheFileUtils and sets filesize from File.length, which is 0 for a missing file.
	 */
	public void setPath(File file) {
		path = file.getPath();
		extension = CacheFileUtils.getFileType(file);
		filesize = "" + file.length();
	}



	public String getDiskId() {
		return diskId;
	}

	public void setDiskId(String diskId) {
		this.diskId = diskId;
	}

	public String getFilekey() {
		return filekey;
	}

	public void setFilekey(String filekey) {
		this.filekey = filekey;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getFileDuration() {
		return fileDuration;
	}

	public void setFileDuration(String fileDuration) {
		this.fileDuration = fileDuration;
	}

	/**
	 * Parses fileDuration as a whole number. A null, empty or non-numeric value such as "12.5"
	 * prints a stack trace and yields 0.
	 */
	public long getAudioTime() {
		try {
			return Long.parseLong(fileDuration);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 0;
		}

	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getSmallurl() {
		return filesmallurl;
	}

	public void setFileSmallurl(String fileSmallUrl) {
		this.filesmallurl = fileSmallUrl;
	}

	public String getUrl() {
		return fileurl;
	}

	public void setFileUrl(String url) {
		this.fileurl = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public int getMediaId() {
		return mediaId;
	}

	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	public String getMediaData() {
		return mediaData;
	}

	public void setMediaData(String mediaData) {
		this.mediaData = mediaData;
	}

	/**
	 * True when either a remote URL or a local path is present; TextUtils.isEmpty treats null and
	 * "" alike.
	 */
	public boolean isResource() {
		return !TextUtils.isEmpty(fileurl) || !TextUtils.isEmpty(path);
	}

	/**
	 * Compares the type code as text, so "4" matches but "04" does not.
	 */
	public boolean isVideo(){
		return "4".equals(getFiletype());
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileClass() {
		return fileClass;
	}

	public void setFileClass(String fileClass) {
		this.fileClass = fileClass;
	}

	/**
	 * Checks fileClass, not filetype, for the code "1".
	 */
	public boolean isTape() {
		return "1".equals(fileClass);
	}

	/**
	 * Builds a local audio entry. A missing file gets size "0" because File.length returns 0 for
	 * it. audioTime is stored as given, so getAudioTime returns 0 if it is not numeric.
	 */
	public static M_Resource fromAudioPath(String path, String audioTime) {
		M_Resource resource = new M_Resource();
		resource.setPath(path);
		resource.setFilename(FileUtil.getFileFullNameByPath(path));
		resource.setExtension(XLFileExtension.getFileExtension(path));
		resource.setFiletype("5"); // 5 == audio
		resource.setFilesize(String.valueOf(new File(path).length()));
		resource.setFileDuration(audioTime);
		return resource;
	}

	/**
	 * Null fields stay in the map as null values. Size is keyed "fileSize" and duration
	 * "totalTime", and fileId is not included.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("diskId", diskId);
		map.put("fileKey", filekey);
		map.put("resourceType", resourceType);
		map.put("extension", extension);
		map.put("fileType", filetype);
		map.put("fileSize", filesize);
		map.put("fileName", filename);
		map.put("totalTime", fileDuration);
		map.put("resolution", resolution);
		map.put("smallUrl", filesmallurl);
		map.put("url", fileurl);
		return map;
	}

	/**
	 * Keys differ from toMap: size is "size", duration is "fileDuration", and "fileId" is added.
	 * The org.json put removes a key when given null, so unset fields are absent rather than null.
	 * A JSONException leaves the object holding the keys added so far.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("fileId", fileId);
			jsonObject.put("diskId", diskId);
			jsonObject.put("fileKey", filekey);
			jsonObject.put("resourceType", resourceType);
			jsonObject.put("extension", extension);
			jsonObject.put("fileType", filetype);
			jsonObject.put("size", filesize);
			jsonObject.put("fileName", filename);
			jsonObject.put("fileDuration", fileDuration);
			jsonObject.put("resolution", resolution);
			jsonObject.put("smallUrl", filesmallurl);
			jsonObject.put("url", fileurl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		M_Resource resource = (M_Resource) o;

		// Each check fails only when both sides have the field and the values differ. So a
		// resource with only diskId "a" equals one with only path "/x", and a resource with none
		// of the five fields set equals any other resource of this class.
		if (diskId != null && resource.diskId != null && !diskId.equals(resource.diskId))
			return false;
		if (fileId != null && resource.fileId != null && !fileId.equals(resource.fileId))
			return false;
		if (path != null && resource.path != null && !path.equals(resource.path)) return false;
		if (filekey != null && resource.filekey != null && !filekey.equals(resource.filekey))
			return false;
		return !(fileurl != null && resource.fileurl != null && !fileurl.equals(resource.fileurl));
	}


	@Override
	public int hashCode() {
		// equals treats a null field on either side as a match, so no single field can feed the
		// hash without making equal resources hash differently.
		return 0;
	}
}
