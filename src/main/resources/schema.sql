-- PostgreSQL schema of the uzgps core: the tables, columns and sequence that the SQL in
-- database/DBSelector, database/DBTester, database/helpers/* and parser/db/helpers/* uses and that
-- their row mappers read. Column types follow the JDBC getter each mapper uses and the Java type
-- each statement binds. Status columns hold 'A' for active rows.
-- Load into an empty database: psql -d <db> -v ON_ERROR_STOP=1 -f schema.sql

CREATE SEQUENCE seq_journal_id;

-- fleet data (read by the server) ------------------------------------------------------------

CREATE TABLE uzgps_contract (
    id                      bigserial PRIMARY KEY,
    c_block                 varchar(1),
    c_status                varchar(1),
    a_max_unit_count        integer,
    a_max_geo_fance_count   integer,
    a_max_poi_count         integer,
    a_max_staff_count       integer,
    a_max_user_count        integer
);

CREATE TABLE uzgps_user (
    id              bigserial PRIMARY KEY,
    contract_id     bigint,
    user_type_id    integer,
    u_block         varchar(1),
    u_status        varchar(1)
);

CREATE TABLE uzgps_group (
    id              bigserial PRIMARY KEY,
    g_name          varchar(255),
    g_contract_id   bigint,
    g_status        varchar(1)
);

CREATE TABLE uzgps_mobject (
    id              bigserial PRIMARY KEY,
    mo_contract_id  bigint,
    mo_group_id     bigint,
    mo_name         varchar(255),
    mo_type         varchar(255),
    mo_platenumber  varchar(255),
    mo_photo_id     bigint,
    mo_default_icon boolean,
    mo_pin_id       bigint,
    mo_status       varchar(1)
);

CREATE TABLE uzgps_mobject_settings (
    id                  bigserial PRIMARY KEY,
    mobject_id          bigint,
    default_track_color varchar(255),
    label_size          bigint,
    max_speed           bigint,
    object_capacity     varchar(255),
    object_fuel         varchar(255),
    online_time         bigint,
    parking_time        bigint
);

CREATE TABLE uzgps_mobject_gps_units (
    id                      bigserial PRIMARY KEY,
    mogu_mobject_id         bigint,
    mogu_gps_unit_id        bigint,
    mogu_engineon_status    integer,
    mogu_movement_status    integer,
    mogu_online_status      integer,
    mogu_satellites_status  integer,
    mogu_dat_status         integer,
    mogu_status             varchar(1)
);

CREATE TABLE uzgps_gps_unit (
    id                  bigserial PRIMARY KEY,
    gu_name             varchar(255),
    gu_sim_id           bigint,
    gu_imei             varchar(255),
    gu_gpsunit_type_id  bigint,
    gu_block            varchar(1),
    gu_login            varchar(255),
    gu_password         varchar(255),
    gu_status           varchar(1)
);

CREATE TABLE uzgps_gps_unit_type (
    id_gps_unit_type    bigserial PRIMARY KEY,
    name                varchar(255),
    is_mobile           integer,
    status              varchar(1)
);

CREATE TABLE uzgps_gps_unit_sim (
    gus_gps_unit_id bigint,
    gus_sim_id      bigint,
    gus_status      varchar(1)
);

CREATE TABLE uzgps_sim (
    id          bigserial PRIMARY KEY,
    s_phone     varchar(255),
    s_status    varchar(1)
);

CREATE TABLE uzgps_staff (
    id              bigserial PRIMARY KEY,
    contract_id     bigint,
    photo_id        bigint,
    s_surname       varchar(255),
    s_name          varchar(255),
    s_middlename    varchar(255),
    s_position      varchar(255),
    s_phone_mobile  varchar(255),
    s_phone_line    varchar(255),
    s_status        varchar(1)
);

CREATE TABLE uzgps_mobject_staff (
    id              bigserial PRIMARY KEY,
    mobject_id      bigint,
    staff_id        bigint,
    so_start_date   timestamp,
    so_end_date     timestamp,
    so_endless      boolean,
    so_status       varchar(1)
);

CREATE TABLE uzgps_user_mobject_access_list (
    id          bigserial PRIMARY KEY,
    user_id     bigint,
    mobject_id  bigint,
    permission  smallint
);

CREATE TABLE uzgps_file (
    id          bigserial PRIMARY KEY,
    filename    varchar(255)
);

CREATE TABLE uzgps_poi (
    id          bigserial PRIMARY KEY,
    contract_id bigint,
    name        varchar(255),
    description varchar(255),
    latitude    double precision,
    longitude   double precision,
    radius      bigint,
    status      varchar(1)
);

CREATE TABLE uzgps_mobject_poi (
    id              bigserial PRIMARY KEY,
    mobject_id      bigint,
    poi_id          bigint,
    control_type    integer,
    mp_status       varchar(1)
);

-- uzgps_geo_fence_point is LEFT JOINed to uzgps_geo_fence with status, contract_id, latitude,
-- longitude and geo_fence_id unqualified, so each of them exists in only one of the two tables.
CREATE TABLE uzgps_geo_fence (
    id          bigserial PRIMARY KEY,
    contract_id bigint,
    name        varchar(255),
    type        varchar(255),
    radius      real,
    area        double precision,
    perimeter   double precision,
    status      varchar(1)
);

CREATE TABLE uzgps_geo_fence_point (
    id              bigserial PRIMARY KEY,
    geo_fence_id    bigint,
    latitude        double precision,
    longitude       double precision
);

CREATE TABLE uzgps_mobject_geo_fence (
    id              bigserial PRIMARY KEY,
    mobject_id      bigint,
    geo_fence_id    bigint,
    control_type    integer,
    mgf_status      varchar(1)
);

CREATE TABLE uzgps_mobject_notifications (
    id                          bigserial PRIMARY KEY,
    mobject_id                  bigint,
    mail                        varchar(255),
    phone_number                varchar(255),
    min_speed                   integer,
    max_speed                   integer,
    panic_button                boolean,
    send_sms                    boolean,
    send_mail                   boolean,
    pop_up_window               boolean,
    n_popup_window              boolean,
    register_database           boolean,
    register_database_violation boolean,
    e_poi boolean, e_zoi boolean, e_speed_min boolean, e_speed_max boolean, e_sos boolean,
    e_engine boolean, e_online boolean, e_staff boolean, e_settings boolean,
    e_audiocall boolean, e_dooropen boolean,
    m_poi boolean, m_zoi boolean, m_speed_min boolean, m_speed_max boolean, m_sos boolean,
    m_engine boolean, m_online boolean, m_staff boolean, m_settings boolean,
    m_audiocall boolean, m_dooropen boolean,
    u_sos boolean, u_sos_sound integer, u_sos_color varchar(255),
    u_engine boolean, u_engine_sound integer, u_engine_color varchar(255),
    u_speed_min boolean, u_speed_min_sound integer, u_speed_min_color varchar(255),
    u_speed_max boolean, u_speed_max_sound integer, u_speed_max_color varchar(255),
    u_online boolean, u_online_sound integer, u_online_color varchar(255),
    u_staff boolean, u_staff_sound integer, u_staff_color varchar(255),
    u_poi boolean, u_poi_sound integer, u_poi_color varchar(255),
    u_zoi boolean, u_zoi_sound integer, u_zoi_color varchar(255),
    u_audiocall boolean, u_audio_call_sound integer, u_audio_call_color varchar(255),
    u_dooropen boolean, u_door_open_sound integer, u_door_open_color varchar(255),
    u_settings boolean,
    n_poi boolean, n_zoi boolean, n_speed_min boolean, n_speed_max boolean, n_sos boolean,
    n_engine boolean, n_online boolean, n_audiocall boolean, n_dooropen boolean,
    s_poi boolean, s_zoi boolean, s_speed_min boolean, s_speed_max boolean, s_sos boolean,
    s_engine boolean, s_online boolean, s_staff boolean, s_settings boolean,
    s_audiocall boolean, s_dooropen boolean,
    mn_status                   varchar(1)
);

CREATE TABLE uzgps_report_access_list (
    id          bigserial PRIMARY KEY,
    contract_id bigint,
    report_id   bigint,
    access      integer,
    status      varchar(1)
);

CREATE TABLE uzgps_message_sms (
    id_message_sms  serial PRIMARY KEY,
    ms_gps_unit_id  bigint,
    ms_datetime     timestamp,
    ms_text         text,
    ms_phone        varchar(255),
    ms_status       varchar(1)
);

-- The queries on this table filter on mn_status (not on cfg_status, which the mapper reads), so
-- both columns are here.
CREATE TABLE uzgps_cw_config (
    id                              bigserial PRIMARY KEY,
    cfg_version                     varchar(255),
    cfg_vin                         varchar(255),
    cfg_pid                         varchar(255),
    cfg_imei                        varchar(255),
    cfg_protection                  integer,
    cfg_report_interval             integer,
    cfg_engine                      integer,
    cfg_over_speed_limit            integer,
    cfg_over_speed_interval         integer,
    cfg_fatigue_driving_duration    integer,
    cfg_fatigue_driving_delay       integer,
    cfg_harsh_acceleration          integer,
    cfg_harsh_deceleration          integer,
    cfg_harsh_turning               integer,
    cfg_high_revolution             integer,
    cfg_mismatching                 bytea,
    cfg_vibration                   integer,
    cfg_obd_enable                  integer,
    cfg_update_file_flag            varchar(255),
    cfg_remote_data                 integer,
    cfg_status                      varchar(1),
    cfg_reg_date                    timestamp,
    cfg_mod_date                    timestamp,
    cfg_exp_date                    timestamp,
    mn_status                       varchar(1)
);

-- emulator replay points (DBTester)
CREATE TABLE test_movable_object_tracks (
    longitude   double precision,
    latitude    double precision,
    log_time    timestamp NOT NULL,
    altitude    smallint,
    angle       smallint,
    satellites  smallint,
    speed       integer,
    imei        varchar(255),
    type        varchar(255),
    gps_unit_id bigint,
    umot_status varchar(1)
);

-- track points: tp_unit_id is the mobject id, tp_gpsunit_id the gps unit id ------------------

CREATE TABLE uzgps_track_point (
    id_track_point      bigserial PRIMARY KEY,
    tp_unit_id          bigint,
    tp_gpsunit_id       bigint,
    tp_timestamp        timestamp NOT NULL,
    tp_latitude         double precision,
    tp_longitude        double precision,
    tp_altitude         smallint,
    tp_angle            smallint,
    tp_satellites       smallint,
    tp_speed            integer,
    tp_io_movement      smallint,
    tp_io_engineon      smallint,
    tp_io_dat           smallint,
    tp_d1 smallint, tp_d2 smallint, tp_d3 smallint, tp_d4 smallint,
    tp_d9 smallint, tp_d10 smallint, tp_d11 smallint, tp_d19 smallint,
    tp_d21 smallint, tp_d22 smallint, tp_d24 smallint,
    tp_d50 smallint, tp_d51 smallint,
    tp_d66 smallint, tp_d67 smallint, tp_d68 smallint,
    tp_d70 integer, tp_d71 smallint, tp_d72 integer, tp_d73 integer, tp_d74 integer,
    tp_d76 integer, tp_d78 bigint,
    tp_d155 smallint, tp_d156 smallint, tp_d157 smallint, tp_d158 smallint, tp_d159 smallint,
    tp_d160 smallint, tp_d161 smallint, tp_d162 smallint, tp_d163 smallint, tp_d164 smallint,
    tp_d165 smallint, tp_d166 smallint, tp_d167 smallint, tp_d168 smallint, tp_d169 smallint,
    tp_d170 smallint, tp_d171 smallint, tp_d172 smallint, tp_d173 smallint, tp_d174 smallint,
    tp_d175 smallint,
    tp_d179 smallint, tp_d180 smallint, tp_d181 smallint, tp_d182 smallint,
    tp_d199 integer, tp_d200 smallint, tp_d201 smallint, tp_d202 smallint, tp_d203 smallint,
    tp_d204 smallint, tp_d205 smallint, tp_d206 smallint, tp_d207 bigint,
    tp_d240 smallint, tp_d241 integer,
    tp_d250 smallint, tp_d251 smallint, tp_d252 smallint, tp_d253 smallint, tp_d254 smallint,
    tp_d255 smallint,
    tp_bak1                     integer,
    tp_bak2                     integer,
    battery_percent             integer,
    battery_resistance          integer,
    battery_state               smallint,
    cruise_control_status       integer,
    distance_after_codes_clear  integer,
    distance_service            integer,
    distance_total              bigint,
    distance_with_mil_on        integer,
    engine_coolant_temperature  integer,
    engine_load_percent         integer,
    engine_pedal_accelerator    integer,
    engine_rpm                  integer,
    engine_throttle_position    integer,
    engine_work_hour            bigint,
    fms_value                   integer,
    fms_version                 varchar(255),
    fuel_counter_total          bigint,
    fuel_economy_dist_per_litr  integer,
    fuel_economy_litr_per_hour  integer,
    fuel_level                  integer,
    fuel_level_litr             integer,
    gps_speed                   integer,
    gps_timeout                 integer,
    gps_vdop                    integer,
    mode_home_roaming           integer,
    speed_vechicle              integer,
    status_flags                integer,
    tachograph_value            bigint,
    time_live                   integer,
    time_ttff                   integer,
    vin_number                  varchar(255),
    air_temperature             integer,
    tp_status                   varchar(1) DEFAULT 'A',
    tp_reg_date                 timestamp DEFAULT now(),
    tp_exp_date                 timestamp
);

-- written by the server ----------------------------------------------------------------------

CREATE TABLE uzgps_poi_notification (
    id          bigserial PRIMARY KEY,
    gps_unit_id bigint,
    poi_id      bigint,
    geofence_id bigint,
    passtime    timestamp,
    direction   integer,
    ntype       integer,
    status      varchar(1) DEFAULT 'A'
);

CREATE TABLE uzgps_journal (
    id          bigint PRIMARY KEY,
    j_action    integer,
    j_classname varchar(255),
    j_comment   integer,
    j_object    varchar(255),
    j_user_id   bigint,
    j_date      timestamp,
    j_status    varchar(1),
    j_reg_date  timestamp,
    j_mod_date  timestamp,
    j_exp_date  timestamp
);

CREATE TABLE uzgps_notification (
    id              bigserial PRIMARY KEY,
    n_contract_id   bigint,
    n_mobject_id    bigint,
    n_gpsunit_id    bigint,
    n_tp_id         bigint,
    n_tp_time       timestamp,
    n_event_type    integer,
    n_message_type  integer,
    n_message_id    bigint,
    n_value_long    bigint,
    n_value_time    timestamp,
    n_value_time2   timestamp,
    n_value_str     varchar(255),
    n_value_str2    varchar(255),
    n_value_str3    varchar(255),
    n_value_str4    varchar(255),
    n_value_int     integer,
    n_latitude      double precision,
    n_logitude      double precision,
    n_status        varchar(1),
    n_reg_date      timestamp,
    n_mod_date      timestamp,
    n_exp_date      timestamp
);

CREATE TABLE uzgps_datchik_digital (
    id                  bigserial PRIMARY KEY,
    mobject_id          bigint,
    use_ignition_sensor integer,
    use_button_sos      integer,
    use_doors_sensor    integer,
    use_audio_call      integer,
    di1                 integer,
    di2                 integer,
    di3                 integer,
    di4                 integer,
    status              varchar(1),
    reg_date            timestamp,
    mod_date            timestamp,
    exp_date            timestamp
);

CREATE TABLE uzgps_email_out (
    id              bigserial PRIMARY KEY,
    e_from_email    varchar(255),
    e_to_email      varchar(255),
    e_cc_email      varchar(255),
    e_bcc_email     varchar(255),
    e_subject       varchar(255),
    e_message       text,
    e_sendtime      timestamp,
    e_mobject_id    bigint,
    e_unit_id       bigint,
    e_status        varchar(1),
    e_reg_date      timestamp,
    e_mod_date      timestamp,
    e_exp_date      timestamp
);

CREATE TABLE uzgps_sms_in (
    id              bigserial PRIMARY KEY,
    s_message_id    varchar(255),
    s_message       text,
    s_src_addr      varchar(255),
    s_dest_addr     varchar(255),
    s_datacoding    smallint,
    s_packet        bytea,
    s_cmd_len       integer,
    s_cmd_status    integer,
    s_seq_num       integer,
    s_status        varchar(1),
    s_reg_date      timestamp,
    s_mod_date      timestamp,
    s_exp_date      timestamp
);

CREATE TABLE uzgps_sms_out (
    id              bigserial PRIMARY KEY,
    s_message       text,
    s_src_addr      varchar(255),
    s_dest_addr     varchar(255),
    s_seq_num       integer,
    s_mobject_id    bigint,
    s_unit_id       bigint,
    s_status        varchar(1),
    s_reg_date      timestamp,
    s_mod_date      timestamp,
    s_exp_date      timestamp
);

CREATE TABLE uzgps_sms_inbound (
    id              bigserial PRIMARY KEY,
    s_message       text,
    s_src_addr      varchar(255),
    s_dest_addr     varchar(255),
    s_time          timestamp,
    s_mobject_id    bigint,
    s_gpsunit_id    bigint,
    s_status        varchar(1),
    s_reg_date      timestamp
);

CREATE TABLE uzgps_sms_outbound (
    id              bigserial PRIMARY KEY,
    s_message       text,
    s_src_addr      varchar(255),
    s_dest_addr     varchar(255),
    s_time          timestamp,
    s_mobject_id    bigint,
    s_gpsunit_id    bigint,
    s_status        varchar(1),
    s_reg_date      timestamp
);

CREATE TABLE uzgps_log_protocol_hex (
    id          bigserial PRIMARY KEY,
    sana        timestamp,
    ip          varchar(255),
    ip_server   varchar(255),
    thread_id   bigint,
    drop_code   integer,
    protocol    integer,
    imei        varchar(255),
    hex_data    text,
    hex_status  integer,
    avl_count   integer,
    avl_status  integer,
    sana_parsed timestamp,
    gpsunit_id  bigint,
    mobject_id  bigint,
    status      varchar(1),
    reg_date    timestamp DEFAULT now(),
    mod_date    timestamp,
    exp_date    timestamp
);

-- Fuel control module: per-vehicle settings read by CoreFuelControl at init.
-- One active row (status 'A') per vehicle; a soft-deleted row has status 'D'.

-- Fuel-level sensor settings per tank (1 and 2). bakN_input: 1..4 analog input, 11/12 fuel level
-- meter 1/2; flags are 1 = on. litres = A*x^3 + B*x^2 + C*x + D with x = raw value / 1000.
CREATE TABLE uzgps_fuel_datchik (
    id                          bigserial PRIMARY KEY,
    mobject_id                  bigint NOT NULL,
    bak1_use                    integer,
    bak1_input                  integer,
    bak1_filter_ignition_on     integer,
    bak1_filter_speed_non_zero  integer,
    bak1_filter_speed_min       integer,
    bak1_coef_a                 real,
    bak1_coef_b                 real,
    bak1_coef_c                 real,
    bak1_coef_d                 real,
    bak2_use                    integer,
    bak2_input                  integer,
    bak2_filter_ignition_on     integer,
    bak2_filter_speed_non_zero  integer,
    bak2_filter_speed_min       integer,
    bak2_coef_a                 real,
    bak2_coef_b                 real,
    bak2_coef_c                 real,
    bak2_coef_d                 real,
    status                      character varying(1) NOT NULL DEFAULT 'A',
    reg_date                    timestamp without time zone DEFAULT now(),
    mod_date                    timestamp without time zone,
    exp_date                    timestamp without time zone
);

-- CAN fuel settings: use_can 1 = fill in the missing one of fuel level (%) and litres from the
-- tank size in litres.
CREATE TABLE uzgps_can_datchik (
    id          bigserial PRIMARY KEY,
    mobject_id  bigint NOT NULL,
    use_can     integer,
    tank_size   real,
    status      character varying(1) NOT NULL DEFAULT 'A',
    reg_date    timestamp without time zone DEFAULT now(),
    mod_date    timestamp without time zone,
    exp_date    timestamp without time zone
);
