/*
 * Runs one part of a multi-part object-storage upload through UploadPartTask, with a PartUploader
 * lambda answering in place of the network. The test then reads back what the task recorded: the
 * part's state, the upload events, the transfer progress and the checkpoint file. task() plans two
 * parts over a ten-byte file and always runs index 1, so each test sees only the second slice. A
 * local crc64 supplies the expected checksums. The last test checks the helpers the task relies
 * on: CRC combining, the checkpoint name, the part size range and which statuses are not retried.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The object-storage part upload: the part slice, its events, the checkpoint, CRC-64 and the retry rule. */
@RunWith(RobolectricTestRunner.class)
public class TosUploadPartTest {
    /**
     * Gives each test its own folder, removed afterwards, for the upload file and its checkpoint.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both lists are filled by the task's reporter and listener callbacks in call order.
     */
    private final List<UploadEvent> events = new ArrayList<>();
    private final List<TransferEvent> transfers = new ArrayList<>();

    /**
     * Bitwise reflected CRC-64: the register starts all ones, each byte is XORed into the low end
     * and shifted out a bit at a time, XORing in the constant whenever a one bit drops out, and
     * the result is inverted; "123456789" gives 0x995DC9BBDF1939FA, the value pinned below.
     */
    static long crc64(byte[] data) {
        long crc = -1L;
        for (byte b : data) {
            // The mask keeps a negative byte from sign-extending into the upper 56 bits.
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
        }
        return ~crc;
    }

    private UploadPartTask task(File file, File checkpoint, PartUploader uploader) {
        // Part 1 covers bytes 0 to 5 and part 2 bytes 6 to 9, so with the ten-byte files below the
        // two tile the whole file.
        List<UploadPartInfo> parts = Arrays.asList(new UploadPartInfo(1, 0, 6), new UploadPartInfo(2, 6, 4));
        UploadFileInfo info = new UploadFileInfo("bucket", "videos/a.mp4", "session-1", file.getPath(), file.length(), parts, checkpoint.getPath());
        // The 1 indexes the parts list and picks part number 2, whose slice is "6789".
        return new UploadPartTask(info, 1, new AtomicLong()).setUploadId("upload-9").setSaveCheckpoint(true)
                .setUploader(uploader).setEventReporter(events::add).setDataTransferListener(transfers::add);
    }

    @Test
    public void partSliceIsSentAndTheCheckpointListsItCompleted() throws Exception {
        File file = tmp.newFile("a.mp4");
        Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
        // Named with buildCacheKey from bucket, key and file name, so the test can read the
        // checkpoint under that name.
        File checkpoint = new File(tmp.getRoot(), TosUtils.buildCacheKey("bucket", "videos/a.mp4", file.getName()));
        List<String> sent = new ArrayList<>();
        // The fake uploader reads the whole body and answers with an etag and the body's CRC-64 as
        // an unsigned decimal string, which the task turns into part.getChecksum().
        UploadPartTask task = task(file, checkpoint, request -> {
            byte[] body = readAll(request.getContent());
            sent.add(request.getPartNumber() + ":" + request.getUploadSessionId() + ":" + new String(body, StandardCharsets.UTF_8));
            return new UploadPartResult("etag-" + request.getPartNumber(), UnsignedLongUtils.toDecimalString(crc64(body)));
        });

        // On success the callable returns the task itself.
        assertSame(task, task.createCallable().call());
        assertEquals(Arrays.asList("2:session-1:6789"), sent);
        UploadPartInfo part = task.getPart();
        assertTrue(part.isCompleted());
        assertEquals("etag-2", part.getEtag());
        assertEquals(crc64("6789".getBytes(StandardCharsets.UTF_8)), part.getChecksum());
        assertEquals(UploadEventType.UploadEventUploadPartSucceed, events.get(0).type());
        assertSame(part, events.get(0).part());
        // Progress ends at this part's 4 bytes against the file's 10.
        assertEquals(4, transfers.get(transfers.size() - 1).consumedBytes());
        assertEquals(10, transfers.get(transfers.size() - 1).totalBytes());

        // The checkpoint keeps the upload id and every part in plan order; only index 1 is
        // completed, because only this task ran.
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(checkpoint.toPath()), StandardCharsets.UTF_8));
        assertEquals("upload-9", saved.getString("uploadId"));
        JSONObject savedPart = saved.getJSONArray("partInfos").getJSONObject(1);
        assertTrue(savedPart.getBoolean("completed"));
        assertEquals("etag-2", savedPart.getString("etag"));
        assertFalse(saved.getJSONArray("partInfos").getJSONObject(0).getBoolean("completed"));
    }

    @Test
    public void retriableFailureLeavesThePartOpenAndForbiddenAbortsTheUpload() throws Exception {
        File file = tmp.newFile("b.mp4");
        Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
        File checkpoint = new File(tmp.getRoot(), "cp");

        // A 500 is retriable: the callable still returns the task, leaves the part open, reports a
        // failed event with the status, and writes no checkpoint.
        UploadPartTask failed = task(file, checkpoint, request -> {
            throw new RequestException(500, "busy");
        });
        assertSame(failed, failed.createCallable().call());
        assertFalse(failed.getPart().isCompleted());
        assertEquals(UploadEventType.UploadEventUploadPartFailed, events.get(0).type());
        assertEquals(500, events.get(0).exception().getStatusCode());
        assertFalse(checkpoint.exists());

        events.clear();
        // A 403 aborts: the exception reaches the caller, the event is aborted, and the last
        // transfer event is a failure after the 4 bytes read.
        UploadPartTask aborted = task(file, checkpoint, request -> {
            // Reading the body first is what makes consumedBytes reach 4 before the failure.
            readAll(request.getContent());
            throw new RequestException(403, "denied");
        });
        try {
            aborted.createCallable().call();
            fail();
        } catch (RequestException e) {
            assertEquals(403, e.getStatusCode());
        }
        assertEquals(UploadEventType.UploadEventUploadPartAborted, events.get(0).type());
        TransferEvent last = transfers.get(transfers.size() - 1);
        assertEquals(TransferEventType.DATA_TRANSFER_FAILED, last.type());
        assertEquals(4, last.consumedBytes());
    }

    @Test
    public void crcCombineCheckpointKeyPartSizeAndRetryRules() {
        byte[] a = "hello, ".getBytes(StandardCharsets.UTF_8);
        byte[] b = "object storage".getBytes(StandardCharsets.UTF_8);
        byte[] ab = "hello, object storage".getBytes(StandardCharsets.UTF_8);
        // combineCrc64 joins two CRCs given the second piece's length, and the result must equal a
        // direct crc64 over the joined bytes.
        assertEquals(crc64(ab), UnsignedLongUtils.combineCrc64(crc64(a), crc64(b), b.length));
        assertEquals(0x995DC9BBDF1939FAL, crc64("123456789".getBytes(StandardCharsets.UTF_8)));
        // A value with the top bit set must survive toDecimalString and parseDecimal as an
        // unsigned 64-bit number.
        assertEquals(0x995DC9BBDF1939FAL, UnsignedLongUtils.parseDecimal(UnsignedLongUtils.toDecimalString(0x995DC9BBDF1939FAL)));

        // The cache key is 24 characters with no + or /; a null file name gives the same key as an
        // empty one, and a different key from a real name.
        String key = TosUtils.buildCacheKey("bucket", "k", "f.mp4");
        assertEquals(24, key.length());
        assertFalse(key.contains("+") || key.contains("/"));
        assertEquals(TosUtils.buildCacheKey("bucket", "k", null), TosUtils.buildCacheKey("bucket", "k", ""));
        assertNotEquals(key, TosUtils.buildCacheKey("bucket", "k", null));

        // The accepted range runs from 5 MiB to 5 GiB with both ends allowed; one byte outside
        // either end throws ClientException.
        TosUtils.checkPartSize(5L * 1024 * 1024);
        TosUtils.checkPartSize(5L * 1024 * 1024 * 1024);
        for (long bad : new long[]{5L * 1024 * 1024 - 1, 5L * 1024 * 1024 * 1024 + 1}) {
            try {
                TosUtils.checkPartSize(bad);
                fail();
            } catch (ClientException expected) {
            }
        }
        // 404 counts as non-retriable and 500 does not, which matches the 403 and 500 cases above.
        assertTrue(TosUtils.isNonRetriableStatus(404));
        assertFalse(TosUtils.isNonRetriableStatus(500));
    }

    private static byte[] readAll(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A three-byte buffer makes the four-byte slice take two reads, so the body stream
            // must serve repeated reads in order.
            byte[] buf = new byte[3];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
