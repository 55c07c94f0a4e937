-- The project's own tables that its SQL reads and writes.
create table t_wtp_sysparamrecord (
    fid bigint primary key,
    forgid bigint,
    fdata varchar,
    fcreatetime timestamp,
    fmodifytime timestamp
);
create table t_wtp_vabaseset_a (
    fid bigint primary key,
    fisspecialholiday char(1) default '0',
    fbreasttime int default 0,
    fspecialdaytype varchar(50) default ' ',
    fdaterangecondition varchar default ' ',
    fmaxholidaytime int default 0,
    ftimecalctype varchar(10) default ' ',
    fhalfdaytype varchar(10) default ' ',
    fisaheadmax char(1) default '0',
    faheadmaxval int default 0,
    faheadmaxunit varchar(10) default ' '
);
create table t_wtp_varuleentry (
    fentryid bigint primary key,
    fid bigint,
    fisquota char(1) default '0',
    ftimebyshiftitemid bigint default 0,
    ftimebydayitemid bigint default 0
);
