/*
 * Declares the Retrofit endpoints, whose relative paths resolve against the client's base URL;
 * each returns a Call that runs only when executed or enqueued. Most POST a request body and wrap
 * the reply in BaseResponse, while getSetting reads a public JSON file straight into Setting.
 */
package cn.prisator.baby.model;

import cn.prisator.baby.model.request.AddDeviceRequestBody;
import cn.prisator.baby.model.request.ContactRequestBody;
import cn.prisator.baby.model.request.LoginRequestBody;
import cn.prisator.baby.model.request.LogoutRequestBody;
import cn.prisator.baby.model.request.NickNameRequestBody;
import cn.prisator.baby.model.request.RemoveDeviceRequestBody;
import cn.prisator.baby.model.request.SmsRequestBody;
import cn.prisator.baby.model.request.TokenRequestBody;
import cn.prisator.baby.model.request.UploadBody;
import cn.prisator.baby.model.response.BaseResponse;
import cn.prisator.baby.model.response.SmsResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ServerApi {
    @POST("api/sms")
    Call<BaseResponse<SmsResponse>> sms(@Body SmsRequestBody body);

    @POST("api/login")
    Call<BaseResponse<LocalUser>> login(@Body LoginRequestBody body);

    /**
     * Logout and the nickname update use the raw BaseResponse, so any data in those replies is
     * left untyped.
     */
    @POST("api/logout")
    Call<BaseResponse> logout(@Body LogoutRequestBody body);


    @POST("api/login/updateRole")
    Call<BaseResponse<LocalUser>> updateRole(@Body UploadBody body);

    @POST("api/token")
    Call<BaseResponse<LocalUser>> token(@Body TokenRequestBody body);

    @GET("setting-public.json")
    Call<Setting> getSetting();



    @POST("api/contact")
    Call<BaseResponse<List<User>>> contact(@Body ContactRequestBody body);



    @POST("api/contact/nickname")
    Call<BaseResponse> updateNickName(@Body NickNameRequestBody body);

    /**
     * Removing and adding a device both reply with a list of User, the same type that contact
     * returns.
     */
    @POST("api/contact/remove")
    Call<BaseResponse<List<User>>> removeDevice(@Body RemoveDeviceRequestBody body);

    @POST("api/contact/add")
    Call<BaseResponse<List<User>>> addDevice(@Body AddDeviceRequestBody body);
}
