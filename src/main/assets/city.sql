INSERT INTO city (id, name, provinceId) VALUES (1, '北京市', 1);
INSERT INTO city (id, name, provinceId) VALUES (2, '上海市', 2);
INSERT INTO city (id, name, provinceId) VALUES (3, '广州市', 3);
INSERT INTO city (id, name, provinceId) VALUES (4, '深圳市', 3);
INSERT INTO city (id, name, provinceId) VALUES (5, '杭州市', 4);
INSERT INTO city (id, name, provinceId) VALUES (6, '南京市', 5);
