package com.zenbetec.laoyibao.Base.view

import com.alibaba.fastjson.JSONObject

/** A JSON object whose put chains; a CharSequence value (such as an Editable) is stored as its text. */
class MyJSONObject : JSONObject() {
    override fun put(key: String, value: Any?): MyJSONObject {
        super.put(key, if (value is CharSequence) value.toString() else value)
        return this
    }
}
