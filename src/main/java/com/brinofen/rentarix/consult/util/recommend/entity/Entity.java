package com.brinofen.rentarix.consult.util.recommend.entity;

/**
 * 
 * @Type Entity
 * @Desc 推荐数据(Gson解析)的实体基类
 */
public class Entity {

}
