/*
 * Declares the Retrofit call that fetches the grouped music list, asking caches to keep the
 * response for 604800 seconds, which is seven days.
 */
package com.prirara.video.editor.effect.ui.music;

import com.prirara.video.editor.effect.ui.music.model.MusicResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface MusicApi {
    @Headers("Cache-Control: public, max-age=604800")
    @GET("V1/DorvaTroPlus/getGroupAudioNew?statue=2")
    Call<MusicResponse> getMusicList();
}
