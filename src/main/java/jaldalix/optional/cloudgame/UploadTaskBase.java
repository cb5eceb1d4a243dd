/*
 * Base for upload tasks; its createCallable returns null unless a subclass overrides it.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;

import java.util.concurrent.Callable;

public abstract class UploadTaskBase {
  public static ChangeQuickRedirect changeQuickRedirect;

  UploadTaskBase() {
  }

  public Callable<TaskResult<?>> createCallable() {
    return null;
  }
}
