/*
 * Declares the single GET request, whose JSON answer Gson maps onto Template.
 */
package com.ixritec.textart.apidemo;

import com.ixritec.textart.models.Template;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The template server's requests.
 */
public interface APIInterface {

    @GET("api/templates")
    Call<Template> getTemplates();
}
