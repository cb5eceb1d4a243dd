// Stand-in for the hot-patch runtime's result holder: the value a patched method returns.
package com.meituan.robust;

public class PatchProxyResult {
    public Object result;
}
