# Builds panel.bin: the 3042-byte programming image held by the stand-in panel (see PanelRelay),
# in the layout DatiProg.serialize/deserialize use. Run: python3 panel_image.py > panel.bin
import sys
b = bytearray(b'\xff' * 3042)
b[0:10] = bytes(10)
def put(off, data, size=None):
    data = data.encode() if isinstance(data, str) else bytes(data)
    b[off:off + (size or len(data))] = data.ljust(size or len(data), b'\xff')
def num(i, tel, sms, spec, voice, clip): put(10 + i * 20, tel, 16); put(26 + i * 20, [sms, spec, voice, clip])
num(0, '3331234567', 0x3F, 0x0F, 0x3F, 0x03)
num(1, '3339876543', 0x03, 0x00, 0x01, 0x00)
for i in range(2, 16): put(26 + i * 20, [0, 0, 0, 0])
def io(i, mode, label, term, feed, dur, typ, att='', dis='', satt='', sdis=''):
    o = 330 + i * 57
    put(o, [mode]); put(o + 1, label, 12); put(o + 13, [term, feed, dur, typ])
    put(o + 17, att, 14); put(o + 31, dis, 14); put(o + 45, satt, 6); put(o + 51, sdis, 6)
for i in range(4): io(i, 0, 'Ingresso %d' % (i + 1), i % 3, 0, 0, 0)
io(4, 1, 'Uscita 1', 0, 0x41, 0, 2, 'attivato 1', 'disattivato 1', 'ON 1', 'OFF 1')
io(5, 1, 'Uscita 2', 0, 0x21, 5, 1, 'attivato 2', 'disattivato 2', 'ON 2', 'OFF 2')
put(672, '123456', 6); put(678, '654321', 6)
for i in range(32): put(684 + i * 17 + 10, [0])
put(684, 'Mario', 10); put(694, [0x01]); put(695, '111111', 6)
put(701, 'Anna', 10); put(711, [0x40]); put(712, '222222', 6)
put(1228, [0x23, 2, 30, 0x01, 0, 60, 0x17]); put(1251, '+39', 3)
put(1254, [31, 12, 27, 12, 0, 12, 9, 30, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0])
for i in range(4): put(1272 + i * 100, 'Allarme ingresso %d' % (i + 1), 100)
def prog(i, label, days, entries, fest):
    o = 1872 + i * 45
    put(o, label, 10); put(o + 10, [days]); put(o + 43, fest)
    for j in range(4): put(o + 11 + j * 8, entries[j] if j < len(entries) else [255, 255, 0, 0, 0, 0, 0, 0])
prog(0, 'Notte', 0x9F, [[22, 0, 1, 4, 0, 0, 0, 0], [6, 30, 2, 4, 0, 0, 0, 0]], [0x03, 0])
prog(1, 'Weekend', 0xE0, [[8, 0, 3, 0, 0x02, 0, 0, 0], [20, 0, 4, 0, 0x02, 0, 0, 0]], [0, 0])
for i in range(2, 6): prog(i, '', 0, [], [0, 0])
put(2142, 'Natale', 10); put(2152, [25, 12, 26, 12])
put(2156, 'Ferragosto', 10); put(2166, [15, 8, 15, 8])
# every holiday has its dates
for i, (label, dates) in enumerate([('Capodanno', [1, 1, 1, 1]), ('Epifania', [6, 1, 6, 1]),
        ('Pasquetta', [6, 4, 6, 4]), ('25 Aprile', [25, 4, 25, 4]), ('1 Maggio', [1, 5, 1, 5]),
        ('Repubblica', [2, 6, 2, 6]), ('Patrono', [24, 6, 24, 6]), ('Ognissanti', [1, 11, 1, 11]),
        ('Immacolata', [8, 12, 8, 12]), ('S.Stefano', [26, 12, 26, 12]), ('Ferie', [3, 8, 23, 8]),
        ('Inventario', [2, 1, 3, 1]), ('Chiusura', [27, 12, 31, 12]), ('Ponte', [2, 11, 2, 11])]):
    put(2170 + i * 14, label, 10); put(2180 + i * 14, dates)
put(2366, 'apn.example', 78); put(2444, [2901 % 256, 2901 // 256]); put(2446, 'panel-cloud.example', 78)
put(2604, [1]); put(2605, 'cloudpwd', 16); put(2621, 'tecpwd', 16); put(2637, [10, 0, 10])
put(2640, [5000 % 256, 5000 // 256]); put(2642, '192.0.2.10', 78)
put(2720, [5001 % 256, 5001 // 256]); put(2722, '192.0.2.11', 78)
put(2800, [0x12, 0x34, 0x56, 0x43, 0x0C, 12] + [0] * 64)
put(2870, '0612345678', 16); put(2886, '', 16); put(2902, '', 16)
put(2934, [0x0F, 0x10, 0x13, 0, 0x0F, 0x10, 0x01]); put(2941, [0] * 101)
sys.stdout.buffer.write(b)
