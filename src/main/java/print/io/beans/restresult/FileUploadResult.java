package print.io.beans.restresult;

/**
 * Outcome of one image upload: the URL the server stores the image under, or why there is none.
 */
public class FileUploadResult {

	/**
	 * uploadImage pairs only SUCCESS with a URL. Both failure codes come with null.
	 */
	public enum FileUploadStatusCode {
		SUCCESS, UPLOAD_FAILED, UPLOAD_FAILED_FILE_DOES_NOT_EXIST
	}

	private final FileUploadStatusCode statusCode;
	private final String url;

	public FileUploadResult(FileUploadStatusCode statusCode, String url) {
		this.statusCode = statusCode;
		this.url = url;
	}

	public boolean isSuccessful() {
		return statusCode == FileUploadStatusCode.SUCCESS;
	}

	public String getUrl() {
		return url;
	}

	public FileUploadStatusCode getStatusCode() {
		return statusCode;
	}
}
