-- 接口定义：dynamic_condition 以 ,,, 分隔，参数写作 #{name}
create table if not exists gaea_inf (
  inf_name varchar(100) not null primary key,
  inf_description varchar(255),
  sql_sentence text not null,
  dynamic_condition text,
  response_example text
);

create table if not exists gaea_inf_app (
  app_id varchar(100) not null primary key,
  app_secret varchar(255) not null
);

-- execute_result: 0 成功，1 失败
create table if not exists gaea_inf_history (
  id bigint not null auto_increment primary key,
  inf_name varchar(100),
  inf_description varchar(255),
  sql_sentence text,
  params text,
  execute_result varchar(1),
  failure_reason mediumtext,
  create_time datetime not null default current_timestamp
);
