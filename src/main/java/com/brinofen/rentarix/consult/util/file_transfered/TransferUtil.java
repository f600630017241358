package com.brinofen.rentarix.consult.util.file_transfered;

import com.brinofen.rentarix.core.pool.ThreadPoolManager;
import com.brinofen.rentarix.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件服务器的上传（病历附件，multipart）和下载，在后台线程里进行，进度和结果交给 ProgressListener
 */
public class TransferUtil {

	private static final String TAG = "TransferUtil";

	private static final int TIMEOUT = 30000;
	/**
	 * Separates the multipart parts, so it must not occur inside any field value or file content.
	 */
	private static final String BOUNDARY = "----RentarixFormBoundary7MA4YWxk";
	/**
	 * Multipart bodies use CRLF line ends.
	 */
	private static final String LINE_END = "\r\n";

	/**
	 * 上传病历附件：表单 phone、doctorPhone（医生的病历）、documentId，文件 file 和 fileImg（视频缩略图）
	 */
	public static void uploadAnnex(final ParamsUpload params, final ProgressListener listener) {
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					String content = upload(params, listener);
					// Success means a 2xx reply whose body contains "success". Any other body goes
					// to the listener as a failure with no exception.
					boolean isSuccess = content != null && content.contains("success");
					if (listener != null) {
						if (isSuccess) {
							// 100 is sent only after the server confirms, because progress is
							// capped at 99 while streaming.
							listener.transferred(100);
						}
						listener.onRespone(isSuccess, content, null);
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "upload " + params.url + " failed: " + e);
					if (listener != null) {
						// Exceptions, including a missing file, arrive with their message as the
						// content.
						listener.onRespone(false, e.getMessage(), e);
					}
				}
			}
		});
	}

	/**
	 * 下载文件到本地路径
	 */
	public static void downloadFile(final String url, final String path, final ProgressListener listener) {
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					download(url, path, listener);
					if (listener != null) {
						listener.onRespone(true, path, null);
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "download " + url + " failed: " + e);
					// A failed download deletes the partial file at path.
					if (path != null) {
						new File(path).delete();
					}
					if (listener != null) {
						listener.onRespone(false, e.getMessage(), e);
					}
				}
			}
		});
	}

	private static String upload(ParamsUpload params, ProgressListener listener) throws Exception {
		// A null or nonexistent file fails before any connection is opened.
		if (params.file == null || !params.file.exists()) {
			throw new Exception("no file to upload");
		}
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		// Fields go in a fixed order. writeField skips null values, so a null phone or documentId
		// omits that part, and doctorPhone is sent only for doctor records.
		writeField(head, "phone", params.sickPhone);
		if (params.isDoctor) {
			writeField(head, "doctorPhone", params.doctorPhone);
		}
		writeField(head, "documentId", params.documentId);
		if (params.fileImg != null) {
			// The thumbnail part's filename is the file's name plus ".png".
			writeFileHead(head, "fileImg", params.file.getName() + ".png", "image/png");
			head.write(params.fileImg);
			head.write(LINE_END.getBytes("UTF-8"));
		}
		writeFileHead(head, "file", params.file.getName(), "application/octet-stream");
		byte[] tail = (LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8");
		// Exact body size is header bytes plus file length plus tail. Fixed-length streaming sends
		// exactly this count, so everything written below must add up to it.
		long total = head.size() + params.file.length() + tail.length;

		HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl(params.url)).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// A fixed length lets the body stream out without buffering the whole file in memory.
			conn.setFixedLengthStreamingMode(total);
			OutputStream out = conn.getOutputStream();
			out.write(head.toByteArray());
			// Progress counts the header as already sent. With a 500-byte header, a 9500-byte file
			// and a 50-byte tail (10050 in total), the first 8192-byte chunk makes done 8692, and
			// progress is 8692*100/10050 = 86.
			long done = head.size();
			InputStream in = new FileInputStream(params.file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (listener != null) {
						// 100 留给服务器确认之后
						listener.transferred(Math.min(99, done * 100 / total));
					}
				}
			} finally {
				in.close();
			}
			out.write(tail);
			out.flush();
			out.close();
			// Reading the response code completes the request, and a non-2xx code is thrown.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new Exception("http response code " + code);
			}
			return read(conn.getInputStream());
		} finally {
			// The connection is disconnected on every path.
			conn.disconnect();
		}
	}

	private static void download(String url, String path, ProgressListener listener) throws Exception {
		File file = new File(path);
		File dir = file.getParentFile();
		// Creates missing parent directories; if that fails, the error surfaces when the
		// FileOutputStream opens.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl(url)).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			// Only 200 is accepted here, unlike the 2xx range accepted for uploads.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("http response code " + code);
			}
			// This is -1 when the server sends no length, and progress then stays silent until the
			// final 100.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (listener != null && total > 0) {
					listener.transferred(done * 100 / total);
				}
			}
			out.flush();
			if (listener != null) {
				// 100 is reported once the stream ends, whether or not the length was known.
				listener.transferred(100);
			}
		} finally {
			// Streams are closed before the connection is disconnected, on success and failure
			// alike.
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			conn.disconnect();
		}
	}

	/** 没有协议头的地址按HTTPS */
	private static String fullUrl(String url) {
		if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
			return "https://" + url;
		}
		return url;
	}

	private static void writeField(ByteArrayOutputStream out, String name, String value) throws Exception {
		if (value == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(BOUNDARY).append(LINE_END);
		// A plain field part is the boundary, a disposition line with the name, a blank line, and
		// the value.
		sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_END);
		sb.append(LINE_END);
		sb.append(value).append(LINE_END);
		out.write(sb.toString().getBytes("UTF-8"));
	}

	/**
	 * Writes only the part header. The caller adds the bytes: for fileImg they are followed by a
	 * CRLF, and for file the tail follows the streamed content.
	 */
	private static void writeFileHead(ByteArrayOutputStream out, String name, String fileName, String type) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(BOUNDARY).append(LINE_END);
		sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"")
				.append(fileName).append("\"").append(LINE_END);
		sb.append("Content-Type: ").append(type).append(LINE_END);
		sb.append(LINE_END);
		out.write(sb.toString().getBytes("UTF-8"));
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// The reply is decoded as UTF-8.
		return out.toString("UTF-8");
	}
}
