package com.vivo.vcodeimpl.process;

import com.vivo.vcode.d.f_2;
import com.vivo.vcode.d.j;
import com.vivo.vcode.d.k;
import com.vivo.vcode.d.l;
import com.vivo.vcode.d.p;
import com.vivo.vcode.d.r;
import com.vivo.vcode.d.s;
import com.vivo.vcode.d.t;
import com.vivo.vcodecommon.TagUtil;

import java.lang.reflect.Type;

/**
 * Writes a value as a single string holding its JSON, and reads it back from that string.
 */
public class ObjectAdapter<T> implements k<T>, t<T> {
    private static final String TAG = TagUtil.getTag(ObjectAdapter.class);

    private Class<T> clazz;
    private f_2 gson;

    public ObjectAdapter(Class<T> clazz) {
        this.clazz = clazz;
        // This inner instance has no adapters registered, so it never calls back into an
        // ObjectAdapter.
        this.gson = new f_2();
    }

    @Override
    public l a(T src, Type typeOfSrc, s context) {
        String vivoVcodeJson = gson.a(src);
        return new r(vivoVcodeJson);
    }

    @Override
    public T a(l json, Type typeOfT, j context) throws p {
        // Reads the string form produced by the other a() and parses it as clazz.
        return gson.a(json.r(), clazz);
    }
}
