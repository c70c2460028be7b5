package com.solrovia.playfi.intro;

/**
 * What the intro's host activity does for the intro's screens: end the intro, or open the What's
 * New page.
 */
interface IntroActivityListener {

    void finishIntro();

    void openWhatsNew();
}
