package com.lornevo.http.session.resp;

/**
 * Reply of the mixed search (rest/apis/search/count), handed whole to the caller's listener.
 */
public class SearchUserResp {
}
