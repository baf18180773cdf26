package com.cloud.app.assist;

/**
 * @word 类说明：静态变量集中管理类
 *
 */

public class CloudStaticStr {
	
	/**
	 * 我的物种：植物
	 */
	public static final String MY_SPECIES_PLANTS = "MY_SPECIES_PLANTS";
	/**
	 * 我的物种：动物
	 */
	public static final String MY_SPECIES_ANIMALS = "MY_SPECIES_ANIMALS";
	
	/**
	 * 物种类型：植物
	 */
	public static final String SPECIES_PLANTS = "SPECIES_PLANTS";
	/**
	 * 物种类型：动物
	 */
	public static final String SPECIES_ANIMALS = "SPECIES_ANIMALS";

}
