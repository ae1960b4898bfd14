-- Repository tables and columns that the project's SQL names, for the H2 stand-in driver.
create table if not exists em_oms_edition_info_e (oms_domain varchar(256), prev_edition varchar(256), curr_edition varchar(256));
create table if not exists em_oms_state (oms_name varchar(256), is_standby int, is_up int);
create table if not exists mgmt_job (job_id varchar(64), job_name varchar(256), job_owner varchar(256));
create table if not exists mgmt_job_type_info (job_type_id varchar(64), job_type varchar(256), major_version int, minor_version2 int);
create table if not exists mgmt_job_exec_summary (job_id varchar(64), job_type_id varchar(64), execution_id varchar(64));
create table if not exists em_paf_executions (execution_guid varchar(64), parent_execution_guid varchar(64));
create table if not exists em_paf_states (execution_guid varchar(64), state_type int, status int);
create table if not exists em_swlib_storage_plugins (name varchar(256), java_classname varchar(256), is_read_only int);
create table if not exists em_swlib_oms_locations (name varchar(256), base_path varchar(1024), status int, disabled int);
create table if not exists em_swlib_agt_locations (name varchar(256), base_path varchar(1024), status int, is_external int);
