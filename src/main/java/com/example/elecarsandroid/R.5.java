package com.example.elecarsandroid;

public final class R {
	public static final class string {
		public static final int shangpin_chaxun_title=0x7f0a0023;//商品查询title
		public static final int shouhou_weixiu_title=0x7f0a0024;//售后维修title
		public static final int shangpin_xuqika_title=0x7f0a0028;//续期卡的title
		public static final int shangpin_zikongqi_title=0x7f0a0029;//自控器的title
		public static final int shangpin_ruku_title=0x7f0a002a;//商品入库title
		public static final int shangpin_sellDev_title=0x7f0a002b;//售卖设备
		
		public static final int sell_dev_save_title=0x7f0a020e;//设备开通标题
		public static final int sell_isDev_title=0x7f0a020f;
		public static final int sell_dev_save_success_title=0x7f0a0210;//设备开通请求成功
		public static final int sell_dev_save_failure_title=0x7f0a0211;//设备开通请求失败
		public static final int sell_dev_repeat_title=0x7f0a0212;//已经存在的设备号
		public static final int sell_dev_not_title=0x7f0a0213;//没有匹配的设备号
		public static final int sell_scan_code_title=0x7f0a0214;//请使用扫码后点击确定
		public static final int sell_save_title=0x7f0a0215;//开通提交按钮
		public static final int sell_car_title=0x7f0a0216;//车辆标题
		public static final int sell_name_title=0x7f0a0217;//车主名称标题
		public static final int sell_remarks_title=0x7f0a0218;//备注
		public static final int sell_cartNum_title=0x7f0a0219;//车架号
		public static final int sell_djNum_title=0x7f0a021a;//电机号
		public static final int sell_cjNum_title=0x7f0a021b;//出厂编号
		public static final int sell_dcNum_title=0x7f0a021c;//电池编号
		public static final int sell_otherNum_title=0x7f0a021d;//其他编号
		public static final int sell_other1Num_title=0x7f0a021e;//其他编号1
		public static final int sell_other2Num_title=0x7f0a021f;//其他编号2
		public static final int sell_other3Num_title=0x7f0a0220;//其他编号3
		public static final int sell_other4Num_title=0x7f0a0221;//其他编号4
		public static final int sell_car_photo_title=0x7f0a0233;//电车图片
		public static final int sell_license_photo_title=0x7f0a0234;//行驶证图片
		public static final int sell_upload_image_request_title=0x7f0a0230;//正在上传的请稍等
		public static final int sell_upload_image_failure_ts=0x7f0a0231;//上传失败
		public static final int sell_upload_image_success_ts=0x7f0a0232;//上传成功
		public static final int sell_mobile_input_ts=0x7f0a0222;//请输入联系方式
		public static final int sell_name_input_ts=0x7f0a0223;//请输入车主名称
		public static final int sell_model_input_ts=0x7f0a0224;//请输入型号
		public static final int sell_remarks_input_ts=0x7f0a0225;//请输入备注
		public static final int sell_cartNum_input_ts=0x7f0a0226;//请输入车架编号
		public static final int sell_djNum_input_ts=0x7f0a0227;//请输入电机编号
		public static final int sell_cjNum_input_ts=0x7f0a0228;//请输入出厂编号
		public static final int sell_dcNum_input_ts=0x7f0a0229;//请输入电池编号
		public static final int sell_kzqNum_input_ts=0x7f0a022a;//请输入控制器编号
		public static final int sell_cdqNum_input_ts=0x7f0a022b;//请输入充电器编号
		public static final int sell_otherNum_input_ts=0x7f0a022c;//请输入其他编号
		public static final int sell_dev_imei_input_ts=0x7f0a022d;//请输入IMEI设备号
		public static final int sell_dev_sim_input_ts=0x7f0a022e;//请输入SIM卡号
		public static final int sell_dev_sim_ts=0x7f0a022f;//SIM卡
	
		
		public static final int setting = 0x7f0a0337;//系统设置
		public static final int session = 0x7f0a0335;//会话
		public static final int yangshengqi = 0x7f0a0333;//养生器
		public static final int search = 0x7f0a033d;//搜索
		public static final int video = 0x7f0a031b;//视频
		public static final int voice = 0x7f0a0319;//声音
		public static final int search_header= 0x7f0a0322;//搜索头部
		public static final int select_contacts = 0x7f0a0325;//选择联系人
		public static final int voice_call = 0x7f0a031d;//语音通话
		public static final int text_ack_msg = 0x7f0a02f1;//已读回执
		public static final int text_delivered_msg = 0x7f0a02f2;//已送达回执
		public static final int user_card=0x7f0a02fd;//用户名片
		public static final int scan_photo_title=0x7f0a02ed;//扫描图片
		public static final int scan_title=0x7f0a02ec;//扫描
		public static final int scan_toast_title=0x7f0a02ee;//自定义扫描标题
		public static final int scan_failure_title=0x7f0a02ef;//扫描失败
		public static final int share_title=0x7f0a0110;//分享提示
		public static final int share_submit_title=0x7f0a0111;//分享提交
		public static final int share_input_mobile_ts=0x7f0a0112;//请输入手机号码
		public static final int share_card_ts=0x7f0a0113;//请选择名片
		public static final int share_mobile_ts=0x7f0a0114;//手机号码不合法
		public static final int share_userName_title=0x7f0a0115;//填写后可以通过电话名称找到你
		public static final int share_not_title=0x7f0a010c;//还没注册
		public static final int share_request_title=0x7f0a010b;//正在请求服务器发送名片
		public static final int share_failure_title=0x7f0a010e;//发送名片失败
		public static final int share_cancel_title=0x7f0a010d;//分享撤回
		public static final int share_cancel_text=0x7f0a010f;//分享撤回显示
		public static final int send_failure_please=0x7f0a0382;//发送失败，请确定网络连接正常之后再试
		public static final int send_the_request_is=0x7f0a03a8;//请稍后...
		public static final int you_are_group=0x7f0a0385;//当前尚未加入群组
		public static final int the_current_group=0x7f0a0386;//当前群组
		public static final int the_current_network=0x7f0a03b7;
		public static final int temporary_does_not=0x7f0a03ab;
		public static final int sd_card_does_not_exist=0x7f0a037a;
		public static final int type_select_brand_title=0x7f0a02c4;//品牌选择
		public static final int type_select_model_title=0x7f0a02c5;//型号选择
		public static final int type_select_color_title=0x7f0a02c6;//颜色选择
		public static final int type_select_mj_title=0x7f0a02c7;//名机选择
		public static final int type_select_mj2_title=0x7f0a02c8;//名机2选择
		public static final int type_select_config_title=0x7f0a02c9;//配置选择
		public static final int stock_item_brand_title=0x7f0a02c2;//品牌
		public static final int stock_item_config_title=0x7f0a02c3;//配置
		public static final int scale_request_ts=0x7f0a01a9;//正在初始化数据，请稍等...
		public static final int scale_null_data_ts=0x7f0a01aa;//抱歉，没有查询到数据
		public static final int scale_select_ts=0x7f0a01ab;//长按删除
		public static final int scale_count_type_scale_title=0x7f0a01ac;//每日量表提示标题
		public static final int scale_count_type_stock_title=0x7f0a01ad;//库存品牌量表提示标题
		public static final int scale_type_day_title=0x7f0a01dd;
		public static final int stock_list_title=0x7f0a0030;
		public static final int stock_record_title=0x7f0a0031;
		public static final int stock_add_title=0x7f0a0034;
		public static final int stock_detail_title=0x7f0a02cd;
		public static final int stock_request_ts=0x7f0a02c0;//正在服务器获取数据...
		public static final int stock_record_request_ts=0x7f0a02c1;//正在获取订单操作记录，请稍等...
		public static final int stock_add_request_ts=0x7f0a02ca;//正在库存提交...
		public static final int stock_add_success_ts=0x7f0a02cb;//库存提交成功
		public static final int stock_add_failure_ts=0x7f0a02cc;//库存提交失败
		public static final int stock_detail_request_ts=0x7f0a02ce;//正在服务器获取数据…
		public static final int stock_detail_save_ts=0x7f0a02cf;//正在库存修改提交…
		public static final int stock_sendOrder_failure=0x7f0a02d0;//您当前的可用库存量不足,该交易无法完成！
		public static final int work_salesman_request=0x7f0a02d1;
		public static final int unable_to_connect=0x7f0a035c;//无法连接服务器，请稍候再试
		public static final int scale_title_name=0x7f0a00db;//编号
		public static final int scale_title_count=0x7f0a00dd;//行驶里程
		public static final int scale_list_title=0x7f0a00dc;//每日
		public static final int send_add_num_input_ts=0x7f0a0276;//请输入数量
		public static final int send_add_num2_input_ts=0x7f0a0277;//请输入数值
		public static final int send_add_select_mj_input_ts=0x7f0a0279;//请选择名机
		public static final int send_add_mj_input_ts=0x7f0a0278;//请输入名机
		public static final int send_add_mj2_input_ts=0x7f0a027a;//请输入名机2
		public static final int send_add_remarks_input_ts=0x7f0a027b;//请输入备注
		public static final int send_add_pj_input_ts=0x7f0a027c;//请输入配件
		public static final int send_add_color_input_ts=0x7f0a027f;//请输入颜色
		public static final int send_add_xh_input_ts=0x7f0a027e;//请输入型号
		public static final int send_add_gxp_input_ts=0x7f0a027d;//请输入高性能
		public static final int send_add_count_input_ts=0x7f0a0280;//请输入数量
		public static final int send_add_date_ts=0x7f0a0245;//请选择批次到货日期
		public static final int send_add_exit_ts=0x7f0a0247;//正在退出登录...
		public static final int send_del_ts=0x7f0a0246;//长按可以删除
		public static final int send_list_request_title=0x7f0a0243;//正在请求服务器数据，请稍等
		public static final int send_request_guarantee_card_title=0x7f0a0249;//发出保修卡提示
		public static final int send_request_guarantee_card_failure_title=0x7f0a024a;//保修卡失败
		public static final int send_guarantee_card_count_title=0x7f0a024b;//保修卡数量
		public static final int send_request_busi_title=0x7f0a024c;//正在请求数据
		public static final int send_list_zhi_title=0x7f0a024d;//支
		public static final int send_request_title=0x7f0a0248;//正在请求数据
		public static final int send_request_ts=0x7f0a024e;//正在为当前商户开保修卡
		public static final int send_request_not_card_ts=0x7f0a024f;//商家未设置保修卡，是否为您默认设置3年10万的保修卡
		public static final int send_add_add_title=0x7f0a0250;//添加批次提交标题提示
		public static final int send_add_num_title=0x7f0a0251;//选择数量
		public static final int send_add_isdraft_title=0x7f0a0252;//是否存为草稿
		public static final int send_add_draft_save_title=0x7f0a0253;//保存
		public static final int send_add_draft_del_title=0x7f0a0254;//毁掉订单
		public static final int send_add_select_stock_title=0x7f0a0255;//选择库存
		public static final int send_add_stock_title=0x7f0a0256;//库存订单
		public static final int send_add_ddcz_title=0x7f0a026e;//普通订单
		public static final int send_add_pj_title=0x7f0a026d;//配件
		public static final int send_add_remarks_title=0x7f0a026c;//备注说明
		public static final int send_add_mj_title=0x7f0a026b;//名机
		public static final int send_add_gxp_title=0x7f0a0270;//高性能
		public static final int send_add_xh_title=0x7f0a0271;//型号
		public static final int send_add_config_title=0x7f0a0272;//选择名机配置
		public static final int send_add_color_title=0x7f0a0273;//选择颜色
		public static final int send_add_count_title=0x7f0a0274;//选择库存
		public static final int send_add_date_title=0x7f0a0275;//批次到货日期
		public static final int send_isabolish_title=0x7f0a026f;//是否作废
		public static final int send_item_buyers_title=0x7f0a01fd;//买方
		public static final int user_name = 0x7f0a0354;
		public static final int set = 0x7f0a032e;
		public static final int shake = 0x7f0a0331;
		
		public static final int user_item_carNum=0x7f0a0298;//车牌
	
		public static final int send_fail=0x7f0a0300;
		public static final int send_successful = 0x7f0a0368;
		public static final int search_new = 0x7f0a03e5;//new
		public static final int unable_to_get_loaction = 0x7f0a0378;
		public static final int sure_to_empty_this = 0x7f0a039f;
		public static final int set_pass = 0x7f0a0061;
		public static final int submit_title = 0x7f0a0062;
		public static final int search_pass_notRegister_ts = 0x7f0a01af;
		public static final int setPass_request_ts = 0x7f0a01b0;
		public static final int setPass_success_ts = 0x7f0a01b1;
		public static final int setPass_failure_ts = 0x7f0a01b2;
		public static final int switch_on = 0x7f0a03f5;
		public static final int switch_off = 0x7f0a03f6;
		
		public static final int sys_intelligent_set_title = 0x7f0a01c4;
		public static final int sys_update_submit_title = 0x7f0a01c5;
		public static final int sys_update_ts = 0x7f0a01c6;
		public static final int sys_downApp_ts = 0x7f0a01c7;
		public static final int sys_set_new_title = 0x7f0a0289;
		public static final int sys_set_about_title = 0x7f0a028c;
		
		public static final int userType_user_title=0x7f0a0291;//用户
		public static final int userType_busi_title=0x7f0a0292;//商户
		public static final int userType_agent_title=0x7f0a0293;//代理商
		public static final int userType_product_title=0x7f0a0294;//生产厂家
		public static final int userType_supplier_title=0x7f0a0295;//供货商
		public static final int userType_salesman_title=0x7f0a0296;//业务员
		
		public static final int storage_mj_title=0x7f0a01e7;//明机
		public static final int storage_item_unit_title=0x7f0a01e8;//单位
		public static final int storage_item_number_title=0x7f0a01e9;//订货数量
		public static final int storage_item_buyers_title=0x7f0a01ea;//买方
		public static final int storage_order_handle_success_title=0x7f0a01eb;//订单处理成功
		public static final int storage_order_handle_failure_title=0x7f0a01ec;//订单处理失败
		
		public static final int storage_order_Handle_title=0x7f0a01ed;//订单处理中，请稍等
		
		public static final int storage_detail_request_title=0x7f0a01ee;//正在服务器获取订单数据...
		public static final int storage_detail_del_ts=0x7f0a01ef;//长按可以删除
		public static final int storage_detail_other_title=0x7f0a01f0;//其他明机
		public static final int storage_detail_status_title=0x7f0a01f1;//订单状态
		public static final int storage_detail_title=0x7f0a01f2;//订单详情
		public static final int storage_detail_goods_title=0x7f0a01f3;//请求处理订单商品
		
		public static final int storage_status_dsh_title=0x7f0a01f4;//待审核
		public static final int storage_status_fc_title=0x7f0a01f5;//已打件  改成已发车
		public static final int storage_status_yw_title=0x7f0a01f7;//已忘
		public static final int storage_status_mjyw1_title=0x7f0a01f8;//名集已完，以查收
		public static final int storage_status_mjyw2_title=0x7f0a01f9;//名集已完，未查收
        public static final int storage_status_yqr_title=0x7f0a01fa;//已审核
        public static final int storage_status_yfc_title=0x7f0a01fb;//未发车
        public static final int storage_status_yth_title=0x7f0a01fc;//已驳回
        public static final int storage_status_choice_title=0x7f0a01f6;//已驳回
				
		public static final int tagging_daohan_title=0x7f0a01bf;//导航
		public static final int tagging_card_title=0x7f0a01c0;//名片
		public static final int tagging_repair_title=0x7f0a01c1;//维修
		public static final int tagging_charge_title=0x7f0a01c2;//充电
		public static final int tagging_police_title=0x7f0a01c3;//报警
		
		public static final int tagging_request_ts=0x7f0a01b3;//正在请求数据...
		public static final int tagging_search_input_ts=0x7f0a01b4;//请输入监控的车辆编号
		public static final int tagging_search_null_ts=0x7f0a01b5;//没有该车辆，请输入正确的监控编号
		public static final int tagging_search_child_null_ts=0x7f0a01b6;//当前没有子车辆，请添加子车
		public static final int tagging_result_null_ts=0x7f0a01b7;//当前未设置围栏半径
		public static final int tagging_result_range_error_ts=0x7f0a01bc;//当前围栏半径不能为负数
		public static final int tagging_result_phone_null_ts=0x7f0a01be;//请填写电话
		public static final int tagging_search_result_ts=0x7f0a01b8;//对比成功，可以进入页面操作了，小伙汁，加油哦
		
		public static final int tagging_result_name_title=0x7f0a01b9;//车辆名称小标题
		public static final int tagging_result_range_title=0x7f0a01bb;//车辆围栏标题
		public static final int tagging_result_address_title=0x7f0a01ba;//最后出现的地点
		public static final int tagging_result_phone_title=0x7f0a01bd;//车主电话号码
		
		public static final int tagging_line_plan_titile=0x7f0a0096;//电子围栏
		public static final int tagging_search=0x7f0a0095;//标注搜索
		
		public static final int user_basic=0x7f0a0093;//简单的提示用户未登录
		public static final int xinxi_edit_pass=0x7f0a001d;//修改密码
		public static final int xinxi_msg_title=0x7f0a001e;//修改信息
		public static final int shequ_chongdian_title=0x7f0a001f;//充电站点
		public static final int shequ_weixiu_title=0x7f0a0020;//维修站点
		
		public static final int shequ_xiaoshou_title=0x7f0a0021;//销售站点
		public static final int shequ_pcs_title=0x7f0a0022;//pcs
		public static final int shouhou_add_title=0x7f0a0027;//购物超市
	}

	public static final class style {
		public static final int HeadScale = 0x7f0b006c;//style
		public static final int line_v = 0x7f0b000d;//style
		public static final int line_h = 0x7f0b000c;//style
		public static final int MyCheckBox = 0x7f0b0038;//Style
		public static final int horizontal_slide = 0x7f0b0066;//style
		public static final int AppBaseTheme = 0x7f0b0001;//style
		public static final int AppTheme = 0x7f0b0002;
		public static final int Anim_style2 = 0x7f0b0065;//styl设置动画
		public static final int Switch = 0x7f0b0000;//Theme
		 
		public static final int chat_text_date_style = 0x7f0b005d;// TextView
		public static final int chat_text_name_style = 0x7f0b005c;// TextView
		public static final int chat_content_date_style = 0x7f0b005b;// TextView//textStyleLeftTop
		public static final int AnimBottom = 0x7f0b0060;//样式动画
		public static final int AnimTop2 = 0x7f0b0062;//样式动画
		public static final int AnimFade2 = 0x7f0b005f;//样式动画
		public static final int nonitor_btn_1 = 0x7f0b0012;
		public static final int scale_item_tv = 0x7f0b0041;//style
		public static final int stock_add_tv1 = 0x7f0b0057;//style
		public static final int register_iv_1 = 0x7f0b000f;
		public static final int CustomDialog = 0x7f0b0045;//自定义dial的style样式
		
		public static final int CustomProgressDialog = 0x7f0b0046;//自定义dial的style样式
		
		public static final int bottom_menu_linear = 0x7f0b0047;//底部菜单样式
		public static final int bottom_menu_child_linear  = 0x7f0b0048;//底部菜单样式
		public static final int bottom_menu_tv = 0x7f0b0049;//菜单样式
		public static final int bottom_menu_iv = 0x7f0b004a;//菜单样式
		
		public static final int bottom_menu_parent_linear  = 0x7f0b004b;//底部菜单样式
		
		public static final int top_layout  = 0x7f0b0007;//顶部工具行的样式
		public static final int top_title  = 0x7f0b0008;//顶部工具行的样式
		
		public static final int top_save= 0x7f0b000a;//顶部工具行的样式
		
		public static final int top_menu= 0x7f0b000b;//顶部工具行的样式
		public static final int top_back= 0x7f0b0009;//顶部工具行的样式
		public static final int send_btn1 = 0x7f0b0055;
		public static final int sys_set_btn1 = 0x7f0b0056;
		public static final int repair_item_tv1 = 0x7f0b004c;
		public static final int repair_item_tv2 = 0x7f0b004d;
		public static final int repair_add_rd = 0x7f0b004e;
		public static final int guarantee_tv1 = 0x7f0b004f;
		
		public static final int cart_detail_et1= 0x7f0b0031;
		public static final int cart_detail_tv1 = 0x7f0b002d;
		public static final int cart_detail_tv2 = 0x7f0b002e;
		public static final int cart_detail_tv3 = 0x7f0b002f;
		public static final int cart_detail_tv4 = 0x7f0b0030;
		
		public static final int Anim_style = 0x7f0b0064;
		public static final int popup_menu = 0x7f0b0003;//对话框菜单样式
		public static final int popup_photo_menu = 0x7f0b0004;//拍照菜单样式
		
		public static final int cart_detail_btn1 = 0x7f0b0032;
		public static final int cart_detail_btn2 = 0x7f0b0033;
		public static final int cart_detail_btn3 = 0x7f0b0034;
		public static final int cart_detail_btn4= 0x7f0b0035;
		public static final int cart_item_linear1 = 0x7f0b0026;
		public static final int cart_item_tv1 = 0x7f0b0027;
		public static final int cart_item_tv2 = 0x7f0b0028;
		public static final int cart_item_btn1 = 0x7f0b0029;
		public static final int cart_search_linea1 = 0x7f0b001e;
		public static final int cart_search_linea2 = 0x7f0b001f;
		public static final int cart_search_linea3 = 0x7f0b0020;
		public static final int cart_search_linea4 = 0x7f0b0021;
		public static final int cart_search_et1 = 0x7f0b0024;
		public static final int msg_item_linear1 = 0x7f0b002a;
		public static final int msg_item_tv1 = 0x7f0b002b;
		public static final int msg_item_tv2 = 0x7f0b002c;
		public static final int msg_found_tv1 = 0x7f0b0071;
		
		public static final int msg_found_relative1 = 0x7f0b006e;
		
		public static final int cart_search_btn1 = 0x7f0b0022;
		public static final int msg_found_iv1 = 0x7f0b006f;
		public static final int msg_found_iv2= 0x7f0b0070;
		
		public static final int cart_search_btn= 0x7f0b0025;
		public static final int cart_search_iv1= 0x7f0b0023;
		public static final int goods_item_linear1 = 0x7f0b0042;
		public static final int goods_item_tv1 = 0x7f0b0043;
		public static final int goods_item_tv2 = 0x7f0b0044;
		
		public static final int popup_max_photo_window = 0x7f0b0006;//最大照片浏览样式
		public static final int map_pop_tv1 = 0x7f0b0037;
		
		public static final int map_pop_linear1= 0x7f0b0036;
		
		public static final int common_title_IV_left= 0x7f0b0058;//通用标题的图标颜色
		
		public static final int popup_window = 0x7f0b0005;//对话框主题颜色
		public static final int map_satellite_btn = 0x7f0b003a;
		public static final int map_general_btn = 0x7f0b003b;
		
		public static final int map_traffic_iv = 0x7f0b003e;
		public static final int map_traffic_linear = 0x7f0b003d;
		public static final int map_traffic_tv = 0x7f0b003f;
		
		public static final int map_zoom_btn = 0x7f0b0040;
		public static final int map_zoom_linear = 0x7f0b003c;
		
		public static final int common_title_TV_center= 0x7f0b0059;//通用标题的文字大小
		public static final int common_title_TV_right= 0x7f0b005a;//通用标题的文字大小
		
		
		public static final int map_zoom_relative = 0x7f0b0039;
		
		public static final int MyDialogStyle = 0x7f0b0068;//主要设置自定dialog的效果
		public static final int MyDialogStyleBottom= 0x7f0b006a;//主要设置自定dialog的效果
		public static final int MyDialogStyleTop= 0x7f0b006b;//主要设置自定dialog的效果
		
		public static final int MyAlertDialog = 0x7f0b0069;//主要设置自定dialog的效果
		
		public static final int AnimFade = 0x7f0b005e;//设置动画
		
		public static final int nornal_style = 0x7f0b0067;//默认的style样式
		
		public static final int register_linear_1 = 0x7f0b000e;
		
		public static final int devide_line_eee = 0x7f0b006d;//分割线的样式。
		public static final int register_et_1 = 0x7f0b0010;
		public static final int register_btn_1 = 0x7f0b0011;
		public static final int left_menu_linear = 0x7f0b0013;
		public static final int left_menu_rb = 0x7f0b0014;
		public static final int left_menu_btn = 0x7f0b0015;
		public static final int main_user_linear = 0x7f0b0018;
		public static final int main_user_tv = 0x7f0b0016;
		public static final int main_user_head =  0x7f0b0017;
		public static final int modify_linear1 = 0x7f0b0019;
		public static final int modify_linear2= 0x7f0b001a;
		public static final int modify_tv1 = 0x7f0b001b;
		public static final int modify_et1 = 0x7f0b001c;
		public static final int AnimTop = 0x7f0b0061;//样式动画
		public static final int AnimHead = 0x7f0b0063;//样式动画
		public static final int personal_tv = 0x7f0b001d;//样式名噢城
		
		public static final int sell_et1 = 0x7f0b0052;//卖车et
		public static final int sell_submit_btn = 0x7f0b0051;//卖车提交按钮样式
		public static final int sell_cart_tv1 = 0x7f0b0050;//sell进入下一步
		public static final int sell_line_h= 0x7f0b0054;//sell 线
		public static final int sell_btn1= 0x7f0b0053;
		
		
		
	}
	 
	public static final class styleable { 
		public static final int[] SlidingMenu={           //侧滑的名字，其中声明的时候，如果是多个单词组成的属性名，需要小写字母的开头，如果是
                                                                       //一个单词的属性名可以大写的开头，
		        0x7f010000,
		        0x7f010001,
		        0x7f010002,  
		        0x7f010003,
		        0x7f010004,
		        0x7f010005,
		        0x7f010006, 
		        0x7f010007,
		        0x7f010008,
		        0x7f010009,
		        0x7f01000a,
		        0x7f01000b, 
		        0x7f01000c, 
		        0x7f01000d,  
		        0x7f01000e,
		        0x7f01000f, 
		        0x7f010010,
		        0x7f010011
		};
		
		public static final int[] SwitchButton={           //合成button被使用的属性。
			    0x7f010013,
			    0x7f010014,
			    0x7f010015,  
			    0x7f010016,
			    0x7f010017,
			    0x7f010018,
			    0x7f010019, 
			    0x7f01001a

		 }; 
		
		public static final int[]Switch_Style={ 
			    0x7f010012
		};
		
		public static final int SlidingMenu_mode=0;                //用来标识下面属性所对应的数组进行指定。
		public static final int SlidingMenu_viewAbove=1;
		public static final int SlidingMenu_viewBehind=2;
		public static final int SlidingMenu_behindOffset=3;
		public static final int SlidingMenu_behindWidth=4;
		public static final int SlidingMenu_behindScrollScale=5;
		public static final int SlidingMenu_touchModeAbove=6;
		public static final int SlidingMenu_touchModeBehind=7;
		public static final int SlidingMenu_shadowDrawable=8;
		public static final int SlidingMenu_shadowWidth=9;
		public static final int SlidingMenu_fadeEnabled=10;
		public static final int SlidingMenu_fadeDegree= 11;
		public static final int SlidingMenu_selectorEnabled = 12;
		public static final int SlidingMenu_selectorDrawable = 13;
		public static final int SlidingMenu_rightImageSrc = 14;
		public static final int SlidingMenu_leftImageSrc = 15;
		public static final int SlidingMenu_centerValue = 16;
		public static final int SlidingMenu_rightValue = 17;
		
		public static final int SwitchButton_thumb=0;
		public static final int SwitchButton_track=1;
		public static final int SwitchButton_textOn=2;
		public static final int SwitchButton_textOff=3;
		public static final int SwitchButton_thumbTextPadding=4;
		public static final int SwitchButton_switchTextAppearance= 5;
		public static final int SwitchButton_switchMinWidth = 6;
		public static final int SwitchButton_switchPadding = 7;
		
		public static final int Switch_Style_switchStyle=0; 
		
		public static final int[] TextAppearance = {
		    0x7f01001b,
		    0x7f01001c,
		    0x7f01001d,
		    0x7f01001e,
		    0x7f01001f,
		    0x7f010020,
		    0x7f010021,
		    0x7f010022};
		 public static final int TextAppearance_textColor = 0;
		 public static final int TextAppearance_textSize = 1;
		 public static final int TextAppearance_textStyle = 2;
		 public static final int TextAppearance_typeface = 3;
		 public static final int TextAppearance_textColorHighlight = 4;
	     public static final int TextAppearance_textColorHint = 5;
		 public static final int TextAppearance_textColorLink = 6;
		 public static final int TextAppearance_textAllCaps = 7;
	}
}
