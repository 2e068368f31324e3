/*
 * Wraps each request so that a failed or unsuccessful attempt is repeated, closing the previous
 * response each time, until one succeeds or the retry limit is reached.
 */
package app.cache;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求失败后自动重试: 首先请求一次, 失败后再请求maxTry-1次
 */
public class RetryInterceptor implements Interceptor {
    public int maxRetries;
    private int retryCount = 0;

    /**
     * 初始化参数
     *
     * @param maxTry 最大请求次数
     */
    public RetryInterceptor(int maxTry) {
        // maxTry counts all attempts, so RetryInterceptor(3) allows one call plus two retries, and
        // maxTry 1 means no retries at all.
        maxRetries = maxTry - 1;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;

        try {
            // 第一次请求
            response = chain.proceed(request.newBuilder().build());
        } catch (Exception e) {
            // 第一次请求的异常被忽略, 交给下面的重试处理
        }

        while ((response == null || !response.isSuccessful()) && retryCount < maxRetries) {
            retryCount++;
            try {
                if (response != null)
                    response.close();
                response = chain.proceed(request.newBuilder().build());
            } catch (Exception e) {
                // 重试多次未果，直接把异常向外抛出
                if (retryCount == maxRetries)
                    throw e;
            }
        }
        return response;
    }
}
