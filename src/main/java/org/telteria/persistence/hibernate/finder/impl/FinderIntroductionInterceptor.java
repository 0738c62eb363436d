package org.telteria.persistence.hibernate.finder.impl;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInvocation;
import org.telteria.persistence.hibernate.finder.IFinderExecutor;
import org.springframework.aop.IntroductionInterceptor;

/**
 * A method the target implements goes on to it; any other method named find* or iterate* runs
 * through the target's IFinderExecutor as a named query.
 */
public class FinderIntroductionInterceptor implements IntroductionInterceptor {
    @Override
    public Object invoke (MethodInvocation invocation) throws Throwable {
        Method method = invocation.getMethod ();
        Object target = invocation.getThis ();
        if (! method.getDeclaringClass ().isInstance (target)) {
            IFinderExecutor executor = (IFinderExecutor) target;
            if (method.getName ().startsWith ("find")) {
                return executor.executeFinder (method, invocation.getArguments ());
            } else if (method.getName ().startsWith ("iterate")) {
                return executor.iterateFinder (method, invocation.getArguments ());
            }
        }
        return invocation.proceed ();
    }

    @Override
    public boolean implementsInterface (Class<?> intf) {
        return intf.isInterface () && IFinderExecutor.class.isAssignableFrom (intf);
    }
}
