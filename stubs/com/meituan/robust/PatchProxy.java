// Stand-in for the hot-patch runtime's dispatcher. No patch is ever installed, so it answers null
// and every method goes on to run its own body.
package com.meituan.robust;

public class PatchProxy {
    public static PatchProxyResult proxy(Object[] args, Object self, ChangeQuickRedirect redirect,
                                         boolean isStatic, String methodId) {
        return null;
    }
}
