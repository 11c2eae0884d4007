#!/usr/bin/env python3
# Writes the placeholder icons in src/main/res/drawable: one solid 48x48 disc per name
# (no_image is a full square), coloured so that states and items tell apart.
import os, struct, zlib

S = 48
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res', 'drawable')
ON, OFF, RED, GREEN = '43A047', 'BDBDBD', 'E53935', '2E7D32'
COLOURS = {
    'add_prev': '00897B', 'anomalia': RED, 'catalog': '3949AB', 'centrale': '5C6BC0',
    'connected': GREEN, 'disconnected': RED, 'edit': '757575', 'edit_done': ON,
    'fedelta': '8E24AA', 'generic_centrale': '9FA8DA', 'guarantee': 'F9A825', 'history': '546E7A',
    'ic_launcher_not_nosfondo_viola': '7B1FA2', 'icona_cloud_alert': RED, 'icona_cloud_normal': '039BE5',
    'manual': '6D4C41', 'mondoconn': '66BB6A', 'mondodisc': 'EF5350', 'multivox': '26A69A',
    'no_image': 'E0E0E0', 'orologio': '5E35B1', 'premium': 'FFB300', 'sn': '78909C', 'sunny': 'FDD835',
    'tutorial_insta': 'FB8C00', 'trasmissione_digitale': '00ACC1',
    'programmatore_opzioni': '455A64', 'programmatore_cloud': '1E88E5', 'programmatore_numeri': '43A047',
    'programmatore_sms': 'FB8C00', 'programmatore_gsm': '6D4C41', 'programmatore_ingressi': '8E24AA',
    'programmatore_codici': 'D81B60', 'programmatore_orario': '3949AB',
}
CATS = ['E53935', 'D81B60', '8E24AA', '5E35B1', '3949AB', '1E88E5', '00ACC1',
        '00897B', '43A047', '7CB342', 'FDD835', 'FB8C00', '6D4C41']
for i, c in enumerate(CATS):
    COLOURS['cat%d' % (i + 1)] = c
for n in range(1, 33):
    COLOURS['c%d_on' % n], COLOURS['c%d_off' % n] = ON, OFF
for n in range(1, 17):
    COLOURS['m%d_on' % n], COLOURS['m%d_off' % n] = ON, OFF
for n in range(1, 7):
    COLOURS['p%d_on' % n], COLOURS['p%d_off' % n] = ON, OFF


def png(colour, disc):
    r, g, b = bytes.fromhex(colour)
    rows = b''
    for y in range(S):
        row = b'\0'
        for x in range(S):
            inside = not disc or (x - S / 2 + .5) ** 2 + (y - S / 2 + .5) ** 2 <= (S / 2) ** 2
            row += bytes((r, g, b, 255 if inside else 0))
        rows += row
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', S, S, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


for name, colour in COLOURS.items():
    with open(os.path.join(OUT, name + '.png'), 'wb') as f:
        f.write(png(colour, name != 'no_image'))
