/*
 * AspectJ aspect that lets a mock scene stand in for calls into the scene API and collects
 * listener methods for mock callbacks. Around each void method executed in the scene package, it
 * looks for a SCENE-type Mock annotation on the matching method of an interface the target
 * implements. If mocking is on and a scene of that name is found, it hands that scene to MockTool
 * and skips the real body. After any Scene subtype's setSceneListener, it registers each listener
 * method whose interface method carries a CALLBACK-type Mock with MockHelper.
 */
package com.bytedance.cloudplay.gamesdk.impl.mock;

import com.bytedance.cloudplay.gamesdk.debug.DebugTool;
import com.bytedance.cloudplay.gamesdk.impl.utils.HostUtils;
import com.bytedance.cloudplay.gamesdk.mock.Mock;
import com.bytedance.cloudplay.gamesdk.mock.MockCaseManager;
import com.bytedance.cloudplay.gamesdk.mock.MockHelper;
import com.bytedance.cloudplay.gamesdk.mock.MockScene;
import com.bytedance.cloudplay.gamesdk.mock.MockTool;
import com.bytedance.cloudplay.gamesdk.mock.MockType;

import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.runtime.reflect.Factory;

import java.lang.reflect.Method;

/**
 * @note 拦截发送到云游的协议进行mock输出
 */
@Aspect
public class MockAdvice {

    public static final String TAG = "MockAdvice";

    /**
     * Single aspect instance, returned by aspectOf to woven call sites.
     */
    private static final MockAdvice INSTANCE = new MockAdvice();

    /**
     * The aspect instance. ajc generates aspectOf and the TAG accessor below when it weaves this
     * class; the scenes were woven with them, so they are written here by hand.
     */
    public static MockAdvice aspectOf() {
        return INSTANCE;
    }

    public static String getTag() {
        return TAG;
    }

    public static String ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG() {
        return TAG;
    }

    @Pointcut("execution(void com.bytedance.cloudplay.gamesdk.api.scene.*.*(..))")
    public void onSceneTriggerPointcut() {
    }

    @Pointcut("execution(void com.bytedance.cloudplay.gamesdk.api.scene.Scene+.setSceneListener(..))")
    public void onSetListenerPointcut() {
    }

    @Around("onSceneTriggerPointcut()")
    public void onSceneTrigger(ProceedingJoinPoint joinPoint) throws Throwable {
        // When mocking is off or the host check is true, control goes straight to proceed, so the
        // real method runs unchanged.
        if (MockTool.inst().isMockEnable() && !HostUtils.isMoMoYu()) {
            try {
                Signature signature = joinPoint.getSignature();
                if (signature instanceof MethodSignature) {
                    MethodSignature methodSignature = (MethodSignature) signature;
                    Method method = methodSignature.getMethod();
                    // Only interfaces declared directly by the target's runtime class are
                    // searched; interfaces reached through a superclass or a parent interface are
                    // not.
                    Class[] classes = joinPoint.getTarget().getClass().getInterfaces();
                    for (Class clazz : classes) {
                        try {
                            // The annotation sits on the interface method, so the implementation
                            // is matched to it by name and parameter types; interfaces without
                            // that method throw and are skipped.
                            Method desMethod = clazz.getMethod(method.getName(), method.getParameterTypes());
                            Mock mockAnnotation = desMethod.getAnnotation(Mock.class);
                            if (mockAnnotation != null && mockAnnotation.type() == MockType.SCENE) {
                                if (MockTool.inst().isMockEnable()) {
                                    DebugTool.d(TAG, "mock " + joinPoint.getSignature().getName());
                                    String name = mockAnnotation.name();
                                    MockScene mockScene = MockCaseManager.inst().getMockScene(name);
                                    if (mockScene == null) {
                                        DebugTool.e(TAG, "mock fail, mock scene cases is null");
                                        // Without a mock scene the real method runs.
                                        break;
                                    }
                                    MockTool.inst().setMockScene(mockScene);
                                    MockTool.inst().expand();
                                    // Returning here skips proceed, so the mock scene replaces the
                                    // real method body.
                                    return;
                                }
                            }
                        } catch (NoSuchMethodException e) {
                            continue;
                        }
                    }
                }
            } catch (Throwable tr) {
                // Any error during lookup is only logged, and control falls through to proceed so
                // the real method still runs.
                DebugTool.e(TAG, "mock fail", tr);
            }
        }
        joinPoint.proceed();
    }

    /**
     * For callers not woven by ajc, which pass the listener itself (GameSceneImpl.kt).
     */
    public void onSetListener(Object listener) {
        // The built join point has the listener as its only argument, which the advice below reads
        // as getArgs()[0].
        onSetListener(Factory.makeJP(null, null, null, listener));
    }

    @After("onSetListenerPointcut()")
    public void onSetListener(final JoinPoint joinPoint) {
        try {
            // A null listener makes getClass throw; the outer catch logs it and nothing is
            // registered.
            Object listener = joinPoint.getArgs()[0];
            // Declared methods are those of the listener's own class only; inherited
            // implementations are not scanned.
            Method[] methods = listener.getClass().getDeclaredMethods();
            for (Method method : methods) {
                Class[] interfaces = method.getDeclaringClass().getInterfaces();
                for (Class clazz : interfaces) {
                    try {
                        Method desMethod = clazz.getMethod(method.getName(), method.getParameterTypes());
                        Mock mockAnnotation = desMethod.getAnnotation(Mock.class);
                        if (mockAnnotation != null && mockAnnotation.type() == MockType.CALLBACK) {
                            // Registers the concrete listener method under the annotation name; a
                            // method that matches several annotated interfaces is registered once
                            // per interface.
                            MockHelper.inst().registerCallback(mockAnnotation.name(), listener, method);
                        }
                    } catch (NoSuchMethodException e) {
                        continue;
                    }
                }
            }
        } catch (Throwable tr) {
            DebugTool.e(TAG, "mock fail", tr);
        }
    }
}
