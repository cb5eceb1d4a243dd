// Stand-in for the host HTTP client's request annotations: they are Square Retrofit's own, so the
// host's Retrofit stand-in (which hands calls on to Square's) reads them.
package com.bytedance.retrofit2.http

typealias POST = retrofit2.http.POST
typealias FormUrlEncoded = retrofit2.http.FormUrlEncoded
typealias FieldMap = retrofit2.http.FieldMap
typealias GET = retrofit2.http.GET
typealias QueryMap = retrofit2.http.QueryMap
