/*
 * HttpUtils hands each request's parsed answer or its failure to one of these methods.
 */
package fm.wawa.mg.utils;

/**
 * The answer of an asynchronous call, delivered on the main thread.
 */
public interface ICallBack<T> {

	void onResult(T result);

	void onError(Throwable error);
}
