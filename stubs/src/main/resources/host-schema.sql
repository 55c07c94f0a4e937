-- Stand-in for the ERP platform's own tables that the project's SQL reads.
create table t_bas_sysparaconsole (
    fid bigint primary key,
    fformid varchar(100),
    fenabled char(1) default '1'
);
create table t_bas_sysparameter (
    fid bigint primary key,
    fparamid bigint,
    forgid bigint,
    fviewtypeid varchar(36),
    fdata varchar
);
