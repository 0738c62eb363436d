/*
 * Spring introduction advisor built around a new FinderIntroductionInterceptor, created in its
 * no-argument constructor.
 */
package org.telteria.persistence.hibernate.finder.impl;

import org.springframework.aop.support.DefaultIntroductionAdvisor;

public class FinderIntroductionAdvisor extends DefaultIntroductionAdvisor {
    public FinderIntroductionAdvisor () {
        super (new FinderIntroductionInterceptor ());
    }
}
