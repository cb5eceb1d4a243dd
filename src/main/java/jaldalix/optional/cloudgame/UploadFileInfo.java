/*
 * Holds one multipart upload's identity and part list; writeCheckpoint stamps the uploadId and
 * serializes the whole object through Gson, including each part's completed flag, etag and
 * checksum.
 */
package jaldalix.optional.cloudgame;

import com.google.gson.Gson;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import lombok.Getter;

/**
 * A file being uploaded in parts, and the checkpoint file its progress is saved to.
 */
@Getter
public class UploadFileInfo {
    private final String bucket;
    private final String key;
    private final String uploadSessionId;
    private final String filePath;
    private final long fileSize;
    private final List<UploadPartInfo> partInfos;
    /**
     * transient, so Gson leaves the checkpoint path out of the JSON it writes.
     */
    private final transient String checkpointFile;
    private String uploadId;

    public UploadFileInfo(String bucket, String key, String uploadSessionId, String filePath, long fileSize, List<UploadPartInfo> partInfos, String checkpointFile) {
        this.bucket = bucket;
        this.key = key;
        this.uploadSessionId = uploadSessionId;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.partInfos = partInfos;
        this.checkpointFile = checkpointFile;
    }

    /**
     * Writes this info, parts included, as JSON to the checkpoint file.
     */
    public synchronized void writeCheckpoint(String uploadId) {
        // Set before the write, so the object keeps the new id even if the file cannot be written.
        this.uploadId = uploadId;
        // FileWriter truncates the file, so each call replaces the whole checkpoint rather than
        // appending.
        try (Writer writer = new FileWriter(checkpointFile)) {
            new Gson().toJson(this, writer);
        } catch (IOException e) {
            throw new ClientException("tos: write checkpoint failed", e);
        }
    }
}
