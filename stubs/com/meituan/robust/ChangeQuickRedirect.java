// Stand-in for the hot-patch runtime's patch hook type. Nothing is patched here, so no instance exists.
package com.meituan.robust;

public interface ChangeQuickRedirect {
}
