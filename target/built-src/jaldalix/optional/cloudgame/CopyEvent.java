package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * These constants have no string value, so name() and ordinal() are all they carry.
 */
public enum CopyEvent {
    CopyEventCreateMultipartUploadSucceed,
    CopyEventCreateMultipartUploadFailed,
    CopyEventUploadPartCopySucceed,
    CopyEventUploadPartCopyFailed,
    CopyEventUploadPartCopyAborted,
    CopyEventCompleteMultipartUploadSucceed,
    CopyEventCompleteMultipartUploadFailed;

    public static ChangeQuickRedirect changeQuickRedirect;
}
