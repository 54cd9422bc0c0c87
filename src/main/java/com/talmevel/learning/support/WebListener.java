/*
 * Callbacks for page load start, finish, network failure, title and progress.
 */
package com.talmevel.learning.support;

public interface WebListener {

    void onStart();

    void onLoaded();

    void onNetworkError();

    void onPageTitle(String pageTitle);

    void onProgress(int progress);
}
