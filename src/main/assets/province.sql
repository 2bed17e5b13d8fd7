INSERT INTO province (id, name) VALUES (1, '北京市');
INSERT INTO province (id, name) VALUES (2, '上海市');
INSERT INTO province (id, name) VALUES (3, '广东省');
INSERT INTO province (id, name) VALUES (4, '浙江省');
INSERT INTO province (id, name) VALUES (5, '江苏省');
