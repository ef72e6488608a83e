package com.telririx.bklib.api;

import com.telririx.bklib.bean.ProjectInfoBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The vendor's app-info service, which hands out each project's configuration.
 */
public interface OtherApiService {

    @GET("app/info/{codeId}")
    Call<ProjectInfoBean> appInfo(@Path("codeId") String codeId);
}
