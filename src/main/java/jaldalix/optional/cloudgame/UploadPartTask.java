/*
 * Uploads one part of a multipart file upload as a task whose callable returns the task itself as
 * its TaskResult. The constructor picks the part out of the file's part list. The caller then
 * supplies the uploader, upload id, listeners, rate limit and checkpoint flag through chainable
 * setters before the callable runs. uploadPart opens a stream over the part's byte range, can wrap
 * it to report progress against the whole file, and sends it through the uploader. On success it
 * records the part's etag and checksum on the shared UploadFileInfo, can write a checkpoint, and
 * reports an event. On a non-retriable status it reports the abort and rethrows.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

public class UploadPartTask extends UploadTaskBase implements TaskResult {
  public static ChangeQuickRedirect changeQuickRedirect;
  /**
   * Counter received from the creator; it is handed to ProgressInputStream and read when reporting
   * a failed transfer.
   */
  private final AtomicLong bytesTransferred;
  private UploadFileInfo uploadInfo;
  private UploadPartInfo part;
  private boolean saveCheckpoint;
  private String uploadId;
  private UploadEventListener eventReporter;
  private PartUploader uploader;
  private UploadPartResult uploadPartResult;
  private UploadRateLimiter rateLimiter;
  private ProgressListener progressListener;
  private DataTransferCallback dataTransferListener;
  /**
   * Zero means uploadPart leaves the rate limiter untouched.
   */
  private long rateLimit;

  @Override
  public Object getResult() {
    PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "42176b2b033a05eeee9292896ef8827e");
    if (result != null) {
      return result.result;
    }
    // Null until an upload succeeds or setUploadPartResult is called.
    return this.getUploadPartResult();
  }

  /**
   * partNumber is used as an index into getPartInfos(), which can differ from the part's own
   * getPartNumber() sent in the request.
   */
  public UploadPartTask(UploadFileInfo uploadInfo, int partNumber, AtomicLong bytesTransferredCount) {
    this.uploadInfo = uploadInfo;
    this.part = (UploadPartInfo) ZeusTransformUtils.preCheckCast(uploadInfo.getPartInfos().get(partNumber), UploadPartInfo.class, "jaldalix.plugin.cloudgame");
    this.bytesTransferred = bytesTransferredCount;
  }

  @Override
  public Callable<TaskResult<?>> createCallable() {
    // The lambda defers the upload until an executor calls it.
    return () -> {
      return this.uploadPart();
    };
  }

  private TaskResult uploadPart() {
    PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "ce3c3dda9a94d68c42060c0ac4735f1b");
    if (result != null) {
      return (TaskResult) result.result;
    }
    // Reads only the part's slice, from its offset through partSize bytes.
    InputStream inputStream = FileStreamUtils.openStream(null, null, this.uploadInfo.getFilePath(), this.part.getOffset(), this.part.getPartSize());
    if (this.dataTransferListener != null) {
      // Progress is measured against the whole file size rather than the part size, so tasks for
      // one file that share the counter can report combined progress.
      inputStream = new ProgressInputStream(inputStream, this.dataTransferListener, this.uploadInfo.getFileSize(), this.bytesTransferred);
    }

    // The limiter is created once and reused, and its rate is reset on each run, so a later
    // setRateLimit takes effect. A limiter injected through setRateLimiter is passed on as-is when
    // rateLimit is 0.
    if (this.rateLimit != 0L) {
      if (this.rateLimiter == null) {
        this.rateLimiter = new UploadRateLimiter();
      }

      this.rateLimiter.setRate(this.rateLimit);
    }

    // contentLength equals the part size so the request matches the bounded stream.
    UploadPartRequest uploadPartRequest = UploadPartRequest.builder().bucket(this.uploadInfo.getBucket()).key(this.uploadInfo.getKey()).uploadSessionId(this.uploadInfo.getUploadSessionId()).partNumber(this.part.getPartNumber()).progressListener(this.progressListener).rateLimiter(this.rateLimiter).content(inputStream).contentLength(this.part.getPartSize()).build();
    // Built before the upload so the success and failure events carry the same bucket, key, ids
    // and path.
    UploadEvent event = (new UploadEvent()).bucket(this.uploadInfo.getBucket()).key(this.uploadInfo.getKey()).uploadId(this.uploadId).uploadSessionId(this.uploadInfo.getUploadSessionId()).filePath(this.uploadInfo.getFilePath());
    TransferEvent transferEvent = (new TransferEvent()).totalBytes(this.uploadInfo.getFileSize());

    try {
      // The part is marked complete only after upload returns; if upload throws, the part is not
      // marked complete.
      this.uploadPartResult = this.uploader.upload(uploadPartRequest);
      this.part.setCompleted(true);
      this.part.setEtag(this.uploadPartResult.getEtag());
      // The checksum string is parsed as an unsigned decimal into the part's checksum.
      this.part.setChecksum(UnsignedLongUtils.parseDecimal(this.uploadPartResult.getChecksum()));
      // The checkpoint is written after the etag and checksum are set so that it includes them.
      if (this.saveCheckpoint) {
        this.uploadInfo.writeCheckpoint(this.uploadId);
      }

      TosUtils.invokeCallback(this.eventReporter, event.part(this.part).type(UploadEventType.UploadEventUploadPartSucceed));
    } catch (RequestException e) {
      // Only non-retriable statuses abort the upload; other failures are reported and the part stays incomplete.
      if (TosUtils.isNonRetriableStatus(e.getStatusCode())) {
        TosUtils.invokeCallback(this.eventReporter, event.exception(e).type(UploadEventType.UploadEventUploadPartAborted));
        // Reports how many bytes the shared counter holds at the moment of failure.
        TosUtils.invokeCallback(this.dataTransferListener, transferEvent.type(TransferEventType.DATA_TRANSFER_FAILED).consumedBytes(this.bytesTransferred.get()));
        // Rethrowing makes the callable, and any future wrapping it, complete exceptionally.
        throw e;
      }

      // A retriable failure is swallowed, so the task still returns normally and the caller must
      // check the part's completed flag.
      TosUtils.invokeCallback(this.eventReporter, event.exception(e).type(UploadEventType.UploadEventUploadPartFailed));
    }

    // The same object is returned on both the success path and the retriable failure path.
    return this;
  }

  public UploadPartResult getUploadPartResult() {
    return this.uploadPartResult;
  }

  public UploadFileInfo getUploadInfo() {
    return this.uploadInfo;
  }

  public UploadPartTask setUploadInfo(UploadFileInfo uploadInfo) {
    this.uploadInfo = uploadInfo;
    return this;
  }

  public UploadPartInfo getPart() {
    return this.part;
  }

  /**
   * Replaces the part chosen in the constructor; uploadPart reads whichever part is set when it
   * runs.
   */
  public UploadPartTask setPart(UploadPartInfo part) {
    this.part = part;
    return this;
  }

  public boolean isSaveCheckpoint() {
    return this.saveCheckpoint;
  }

  public UploadPartTask setSaveCheckpoint(boolean saveCheckpoint) {
    this.saveCheckpoint = saveCheckpoint;
    return this;
  }

  public String getUploadId() {
    return this.uploadId;
  }

  public UploadPartTask setUploadId(String uploadId) {
    this.uploadId = uploadId;
    return this;
  }

  public UploadEventListener getEventReporter() {
    return this.eventReporter;
  }

  public UploadPartTask setEventReporter(UploadEventListener eventReporter) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{eventReporter}, this, changeQuickRedirect, false, "5f545b569a09a4de77c5088d1226f731");
    if (result != null) {
      return (UploadPartTask) result.result;
    }
    this.eventReporter = (UploadEventListener) ZeusTransformUtils.wrapperContextForParams(eventReporter, UploadEventListener.class, "jaldalix.plugin.cloudgame");
    return this;
  }

  public PartUploader getUploader() {
    return this.uploader;
  }

  public UploadPartTask setUploader(PartUploader uploader) {
    this.uploader = uploader;
    return this;
  }

  public UploadPartTask setUploadPartResult(UploadPartResult uploadPartResult) {
    this.uploadPartResult = uploadPartResult;
    return this;
  }

  public UploadRateLimiter getRateLimiter() {
    return this.rateLimiter;
  }

  public UploadPartTask setRateLimiter(UploadRateLimiter rateLimiter) {
    this.rateLimiter = rateLimiter;
    return this;
  }

  public ProgressListener getProgressListener() {
    return this.progressListener;
  }

  public UploadPartTask setProgressListener(ProgressListener progressListener) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{progressListener}, this, changeQuickRedirect, false, "d4d864a87d8cff05fc53bfc2f7853b54");
    if (result != null) {
      return (UploadPartTask) result.result;
    }
    this.progressListener = (ProgressListener) ZeusTransformUtils.wrapperContextForParams(progressListener, ProgressListener.class, "jaldalix.plugin.cloudgame");
    return this;
  }

  public DataTransferCallback getDataTransferListener() {
    return this.dataTransferListener;
  }

  public UploadPartTask setDataTransferListener(DataTransferCallback dataTransferListener) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{dataTransferListener}, this, changeQuickRedirect, false, "20d8135ce339d2b4c06a20ca0a180125");
    if (result != null) {
      return (UploadPartTask) result.result;
    }
    this.dataTransferListener = (DataTransferCallback) ZeusTransformUtils.wrapperContextForParams(dataTransferListener, DataTransferCallback.class, "jaldalix.plugin.cloudgame");
    return this;
  }

  public long getRateLimit() {
    return this.rateLimit;
  }

  public UploadPartTask setRateLimit(long rateLimit) {
    this.rateLimit = rateLimit;
    return this;
  }
}
