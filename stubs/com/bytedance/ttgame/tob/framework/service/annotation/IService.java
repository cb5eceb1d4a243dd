// Stand-in for the host game framework's service marker: every service ServiceManager hands out is one.
package com.bytedance.ttgame.tob.framework.service.annotation;

public interface IService {
}
