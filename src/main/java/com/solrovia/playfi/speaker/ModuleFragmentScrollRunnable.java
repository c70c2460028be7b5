/*
 * Runnable that jumps the fragment's scroll view so that the given row's card sits at the top. It
 * uses the card's top offset as measured when the runnable runs.
 */
package com.solrovia.playfi.speaker;

class ModuleFragmentScrollRunnable implements Runnable {

    final ModuleFragment fragment;

    final BaseModule row;

    ModuleFragmentScrollRunnable(ModuleFragment fragment,
                                 BaseModule row) {
        this.fragment = fragment;
        this.row = row;
    }

    @Override
    public void run() {
        fragment.scrollView.scrollTo(0, row.getCardView().getTop());
    }

}
