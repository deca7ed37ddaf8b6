package unnamed;

import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;

/**
 * Reads fileUrl into savePath for a FileDownloader. A resumable download goes on after the bytes
 * already saved and records its state after every block; when the run ends, well or not, the task
 * counts as finished.
 */
public class DownloadTask implements Runnable {
	private final String fileUrl;
	private final String savePath;
	private final FileDownloader owner;
	private volatile long fileLength;
	private volatile long downloadedLength;
	private volatile boolean finished;

	public DownloadTask(String fileUrl, String savePath, FileDownloader owner) {
		this.fileUrl = fileUrl;
		this.savePath = savePath;
		this.owner = owner;
	}

	@Override
	public void run() {
		InputStream in = null;
		RandomAccessFile out = null;
		try {
			HttpEntity entity = FileDownloader.fetchEntity(fileUrl, false);
			if (entity != null) {
				boolean resumable = owner.isResumable();
				if (!resumable) {
					fileLength = entity.getContentLength();
					downloadedLength = 0;
				}
				in = entity.getContent();
				// The server sends the whole file, so the part saved before is skipped.
				long skip = downloadedLength;
				while (skip > 0) {
					long skipped = in.skip(skip);
					if (skipped <= 0) {
						break;
					}
					skip -= skipped;
				}
				out = new RandomAccessFile(savePath, "rw");
				if (!resumable) {
					out.setLength(0);
				}
				out.seek(downloadedLength);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					downloadedLength += len;
					if (resumable) {
						owner.saveState();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finished = true;
		}
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public long getDownloadedLength() {
		return downloadedLength;
	}

	public void setDownloadedLength(long downloadedLength) {
		this.downloadedLength = downloadedLength;
	}

	public boolean isFinished() {
		return finished;
	}
}
