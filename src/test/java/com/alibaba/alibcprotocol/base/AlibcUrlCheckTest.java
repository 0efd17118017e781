/*
 * Checks the three URL matchers on promotion and item links: regularCheck against the SDK's
 * promotion-link patterns, containCheck for an entry anywhere in the URL, and equalCheck for the
 * whole string.
 */
package com.alibaba.alibcprotocol.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlibcUrlCheckTest {

    /** The trade SDK tells promotion links from other URLs with these checks and its own patterns. */
    @Test
    public void promotionLinksMatchTheSdkPatterns() {
        String[] sclick = AlibcProtocolConstant.SCLICK_URL_PATTERNS;
        assertTrue(AlibcUrlCheck.regularCheck(sclick, "https://s.click.taobao.com/t?e=1"));
        // A scheme-relative link matches as well.
        assertTrue(AlibcUrlCheck.regularCheck(sclick, "//s.click.taobao.com/t?e=1"));
        // A host that merely begins with the promotion domain must not match.
        assertFalse(AlibcUrlCheck.regularCheck(sclick, "https://s.click.taobao.com.evil/t"));
        // A null URL is answered false, not with an exception.
        assertFalse(AlibcUrlCheck.regularCheck(sclick, null));

        String[] hosts = {"detail.tmall.com"};
        assertTrue(AlibcUrlCheck.containCheck(hosts, "https://detail.tmall.com/item.htm?id=1"));
        // equalCheck needs the entire string to equal an entry, so a URL that only contains the
        // host fails.
        assertFalse(AlibcUrlCheck.equalCheck(hosts, "https://detail.tmall.com/item.htm?id=1"));
        assertTrue(AlibcUrlCheck.equalCheck(hosts, "detail.tmall.com"));
    }
}
