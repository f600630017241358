package com.brinofen.rentarix.core.parser;

import com.brinofen.rentarix.core.Resource;
import com.brinofen.rentarix.model.Document;

import java.io.InputStream;

/**
 * 解析器接口
 */
public interface Parser {
    /**
     * 解析指定请求发起的输入流
     *
     * @return 返回解析后的对象
     */
    public Document doParser(Resource resource, InputStream inputStream) throws Exception;

    /**
     * 解析指定请求发起的输入流
     *
     * @return 返回解析后的对象
     */
    public Document doParser(InputStream inputStream) throws Exception;

    /**
     * 解析指定请求发起的输入流
     *
     * @return 返回解析后的对象
     */
    public Document doParser(String ID, boolean isNetData, InputStream inputStream) throws Exception;
}
