package com.welvodor.breader.bookshelf.router;

import com.welvodor.breader.bookview.manager.BookManager;

/**
 * One instance is made per returned book, and all of them share one counter array, so the add that
 * completes last triggers the single onSuccess.
 */
class AddCountListener implements BookManager.Callback {

    final int[] counter;
    final AddBookshelfCallback callback;

    AddCountListener(AddBookshelfCallback callback, int[] counter){
        this.callback = callback;
        this.counter = counter;
    }
    @Override
    public void onResult(Object isSuccess) {
        // Every result counts, whatever isSuccess holds. Success fires when the count equals the
        // number of returned books.
        counter[0]++;
        if (counter[0] == callback.total) {
            if (callback.bookshelfCallback != null) {
                callback.bookshelfCallback.onSuccess();
            }
        }
    }
}
