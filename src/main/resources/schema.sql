CREATE TABLE IF NOT EXISTS farm_business_info (
    current_block_number VARCHAR(64) PRIMARY KEY,
    did VARCHAR(64),
    wkt_poly LONGTEXT,
    job_start_time DATETIME,
    job_end_time DATETIME,
    area DOUBLE,
    job_type VARCHAR(64),
    job_equipment VARCHAR(64),
    address VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS repeat_block_detail (
    block1 VARCHAR(64),
    block1_area DOUBLE,
    block1_did VARCHAR(64),
    block2 VARCHAR(64),
    block2_area DOUBLE,
    block2_did VARCHAR(64),
    job_start_time1 VARCHAR(14),
    job_start_time2 VARCHAR(14),
    job_end_time1 VARCHAR(14),
    job_end_time2 VARCHAR(14),
    job_type1 VARCHAR(64),
    job_type2 VARCHAR(64),
    job_equipment1 VARCHAR(64),
    job_equipment2 VARCHAR(64),
    repeat_area_meter DOUBLE,
    repeat_area_mu DOUBLE
);

CREATE TABLE IF NOT EXISTS repeat_block_info (
    block_number VARCHAR(64) PRIMARY KEY,
    did VARCHAR(64),
    job_area DOUBLE,
    area_meter DOUBLE,
    area_mu DOUBLE,
    repeat_block_detail LONGTEXT
);
