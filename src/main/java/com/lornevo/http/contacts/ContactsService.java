package com.lornevo.http.contacts;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The address list and user profiles on the chat server. Paths and keys follow SessionModuleImpl
 * and UserModuleImpl's direct calls.
 */
public interface ContactsService {

    /**
     * The top user groups of the signed-in user, with the assistants when asked for.
     */
    @Headers("url_name:im_server")
    @GET("rest/apis/usergroup/root")
    Observable<UserGroupsResp> queryAllUser(@Query("assistants") boolean withAssistants);

    /**
     * A page of the sub-groups of one user group; crid narrows them to a company relation.
     */
    @Headers("url_name:im_server")
    @GET("rest/apis/usergroup/{ugid}/subgroups")
    Observable<UserGroupsResp> querySubUserGroup(@Path("ugid") String userGroupId, @Query("o") int offset,
                                                 @Query("l") int limit, @Query("cr") String crid);

    /**
     * {"code":1,"user":{…}}.
     */
    @Headers("url_name:im_server")
    @GET("rest/apis/user/{uid}")
    Observable<JsonObject> getUserProfileById(@Path("uid") String userId);
}
